package ai.ixsabex.ai

/**
 * Large Language Model properties. Configuration for the LLM model provider
 */
data class LLMProperties(
        /**
         * Model provider as specified in the ModelProvider enum. It decides whether to use Azure-hosted OpenAI, regular OpenAI, Anthropic, VertexAI etc. across the project.
         */
        val provider: ModelProvider = ModelProvider.OpenAi,
        val openAi: OpenAiChatModelConfiguration = OpenAiChatModelConfiguration(),
        val azureOpenAi: AzureOpenAiChatModelConfiguration = AzureOpenAiChatModelConfiguration(),
        val anthropic: AnthropicChatModelConfiguration = AnthropicChatModelConfiguration(),
        val vertexAi: VertexAiChatModelConfiguration = VertexAiChatModelConfiguration(),
) {
    /**
     * Picks the configuration for the selected provider. OpenAiFallback lists Azure first, then
     * OpenAI; Triton throws NotImplementedError.
     */
    fun modelConfiguration(): ModelConfiguration {
        return when (provider) {
            ModelProvider.OpenAi -> openAi
            ModelProvider.AzureOpenAi -> azureOpenAi
            ModelProvider.Anthropic -> anthropic
            // Order matters: azureOpenAi is tried before openAi.
            ModelProvider.OpenAiFallback -> FallbackModelConfiguration(listOf(azureOpenAi, openAi))
            ModelProvider.Triton -> throw NotImplementedError("Triton is not supported as LLM provider yet")
            ModelProvider.VertexAI -> vertexAi
        }
    }
}
