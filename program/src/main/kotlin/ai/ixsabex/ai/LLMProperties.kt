/*
 * Groups per-provider model settings, each with defaults, and selects the one for the configured
 * provider. modelConfiguration maps the provider to its settings object, and two providers get
 * special handling.
 */
package ai.ixsabex.ai

data class LLMProperties(
    val provider: ModelProvider = ModelProvider.OpenAi,
    val openAi: OpenAiChatModelConfiguration = OpenAiChatModelConfiguration(),
    val azureOpenAi: AzureOpenAiChatModelConfiguration = AzureOpenAiChatModelConfiguration(),
    val anthropic: AnthropicChatModelConfiguration = AnthropicChatModelConfiguration(),
    val vertexAi: VertexAiChatModelConfiguration = VertexAiChatModelConfiguration(),
    val dummyAi: DummyChatModelConfiguration = DummyChatModelConfiguration()
) {
    fun modelConfiguration(): ModelConfiguration {
        return when (provider) {
            ModelProvider.OpenAi -> openAi
            ModelProvider.AzureOpenAi -> azureOpenAi
            ModelProvider.Anthropic -> anthropic
            // Builds a new fallback configuration on each call, listing the Azure settings before
            // the OpenAI ones.
            ModelProvider.OpenAiFallback -> FallbackModelConfiguration(listOf(azureOpenAi, openAi))
            ModelProvider.VertexAI -> vertexAi
            ModelProvider.DummyAi -> dummyAi
            ModelProvider.Triton -> TODO("Triton is not supported as LLM provider yet")
        }
    }
}
