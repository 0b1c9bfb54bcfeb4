package ai.ixsabex.ai

/**
 * Settings for a Gemini model on Vertex AI. responseFormat is the response MIME type, sent only
 * when jsonOutput is set.
 */
data class VertexAiChatModelConfiguration(
    val modelName: String = "gemini-1.5-pro",
    val maxTokens: Int = 1000,
    val topP: Double = 1.0,
    val temperature: Double = 0.7,
    val logRequests: Boolean = false,
    val logResponses: Boolean = false,
    val useGoogleSearch: Boolean = false,
    val jsonOutput: Boolean = false,
    val responseFormat: String = "application/json"
): ModelConfiguration
