package ai.ixsabex.ai

/**
 * Settings for an Anthropic chat model; timeout is in milliseconds. topP and topK are sent only
 * when set.
 */
data class AnthropicChatModelConfiguration(
    val modelName: String = "claude-3-5-sonnet-20241022",
    val temperature: Double = 0.7,
    val maxTokens: Int = 1000,
    val topP: Double? = null,
    val topK: Int? = null,
    val timeout: Long = 60_000L,
    val logRequests: Boolean = false,
    val logResponses: Boolean = false
): ModelConfiguration
