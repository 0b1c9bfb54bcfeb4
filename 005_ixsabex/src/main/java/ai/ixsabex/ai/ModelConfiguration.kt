package ai.ixsabex.ai

/**
 * Settings of one chat model. Models are cached by their configuration, so implementations are
 * data classes.
 */
interface ModelConfiguration

/**
 * Timeouts are in milliseconds; responseFormat is used when jsonOutput is set.
 */
data class OpenAiChatModelConfiguration(
    val modelName: String = "gpt-4o",
    val temperature: Double = 0.7,
    val maxTokens: Int = 1024,
    val topP: Double = 1.0,
    val presencePenalty: Double = 0.0,
    val frequencyPenalty: Double = 0.0,
    val timeout: Long = 60_000,
    val logRequests: Boolean = false,
    val logResponses: Boolean = false,
    val jsonOutput: Boolean = false,
    val responseFormat: String = "json_object"
) : ModelConfiguration

/**
 * responseFormat must hold an Azure ChatCompletionsResponseFormat when jsonOutput is set.
 */
data class AzureOpenAiChatModelConfiguration(
    val deploymentName: String = "gpt-4o",
    val temperature: Double = 0.7,
    val maxTokens: Int = 1024,
    val topP: Double = 1.0,
    val presencePenalty: Double = 0.0,
    val frequencyPenalty: Double = 0.0,
    val timeout: Long = 60_000,
    val logRequestsAndResponses: Boolean = false,
    val jsonOutput: Boolean = false,
    val responseFormat: Any? = null
) : ModelConfiguration

data class AnthropicChatModelConfiguration(
    val modelName: String = "claude-3-5-sonnet-20241022",
    val temperature: Double = 0.7,
    val maxTokens: Int = 1024,
    val topP: Double = 1.0,
    val topK: Int = 40,
    val timeout: Long = 60_000,
    val logRequests: Boolean = false,
    val logResponses: Boolean = false
) : ModelConfiguration

/**
 * responseFormat is the MIME type of the response, used when jsonOutput is set.
 */
data class VertexAiChatModelConfiguration(
    val modelName: String = "gemini-1.5-pro",
    val maxTokens: Int = 1024,
    val topP: Double = 1.0,
    val temperature: Double = 0.7,
    val logRequests: Boolean = false,
    val logResponses: Boolean = false,
    val useGoogleSearch: Boolean = false,
    val jsonOutput: Boolean = false,
    val responseFormat: String = "application/json"
) : ModelConfiguration

/**
 * Models tried in this order until one answers.
 */
data class FallbackModelConfiguration(val configurations: List<ModelConfiguration>) : ModelConfiguration
