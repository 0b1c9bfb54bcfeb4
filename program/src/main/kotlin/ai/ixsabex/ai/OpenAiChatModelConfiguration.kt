package ai.ixsabex.ai

/**
 * Settings for an OpenAI chat model; timeout is in milliseconds. responseFormat ("json_object" or
 * "text") is sent only when jsonOutput is set.
 */
data class OpenAiChatModelConfiguration(
    val modelName: String = "gpt-4o",
    val temperature: Double = 0.7,
    val maxTokens: Int = 1000,
    val topP: Double = 1.0,
    val presencePenalty: Double = 0.0,
    val frequencyPenalty: Double = 0.0,
    val timeout: Long = 60_000L,
    val logRequests: Boolean = false,
    val logResponses: Boolean = false,
    val jsonOutput: Boolean = false,
    val responseFormat: String = "json_object"
): ModelConfiguration
