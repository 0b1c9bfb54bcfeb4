/*
 * Names the model backends that LLMProperties can choose between.
 */
package ai.ixsabex.ai

enum class ModelProvider {
    OpenAi,
    AzureOpenAi,
    Anthropic,
    OpenAiFallback,
    Triton,
    VertexAI,
    DummyAi
}
