package ai.ixsabex.ai

import com.azure.ai.openai.models.ChatCompletionsJsonResponseFormat

/**
 * Settings for a chat model deployed on Azure OpenAI; timeout is in milliseconds. responseFormat
 * must hold an Azure ChatCompletionsResponseFormat and is sent only when jsonOutput is set.
 */
data class AzureOpenAiChatModelConfiguration(
    val deploymentName: String = "gpt-4o",
    val temperature: Double = 0.7,
    val maxTokens: Int = 1000,
    val topP: Double = 1.0,
    val presencePenalty: Double = 0.0,
    val frequencyPenalty: Double = 0.0,
    val timeout: Long = 60_000L,
    val logRequestsAndResponses: Boolean = false,
    val jsonOutput: Boolean = false,
    val responseFormat: Any? = jsonResponseFormat
): ModelConfiguration {
    /**
     * The companion is set up before any constructor default is evaluated, so the default
     * responseFormat is never null. An explicit null stays null.
     */
    companion object {
        // One shared instance, so default configurations stay equal and share their cached model.
        private val jsonResponseFormat = ChatCompletionsJsonResponseFormat()
    }
}
