package ai.ixsabex.ai

import ai.ixsabex.util.LoggerDelegate
import dev.langchain4j.agent.tool.ToolSpecification
import dev.langchain4j.data.message.AiMessage
import dev.langchain4j.data.message.ChatMessage
import dev.langchain4j.model.chat.ChatLanguageModel
import dev.langchain4j.model.output.Response

/**
 * Asks its models in order and answers with the first that does not throw. When all of them
 * throw, the last error is thrown with the earlier ones suppressed in it.
 */
class FallbackChatModel(private vararg val models: ChatLanguageModel) : ChatLanguageModel {

    private val logger by LoggerDelegate()

    override fun generate(messages: List<ChatMessage>): Response<AiMessage> =
        fallback { it.generate(messages) }

    override fun generate(messages: List<ChatMessage>, toolSpecifications: List<ToolSpecification>): Response<AiMessage> =
        fallback { it.generate(messages, toolSpecifications) }

    override fun generate(messages: List<ChatMessage>, toolSpecification: ToolSpecification): Response<AiMessage> =
        fallback { it.generate(messages, toolSpecification) }

    private fun fallback(generate: (ChatLanguageModel) -> Response<AiMessage>): Response<AiMessage> {
        // Holds the most recent failure, and earlier failures hang from it as suppressed
        // exceptions.
        var error: Exception? = null
        for (model in models) {
            // Only Exception is caught, so an Error from a model propagates at once and the
            // remaining models are not asked.
            try {
                return generate(model)
            } catch (e: Exception) {
                logger.warn("Chat model ${model::class.simpleName} failed: ${e.message}")
                // Each failure suppresses the previous one. The third exception holds the second,
                // which holds the first.
                error?.let(e::addSuppressed)
                error = e
            }
        }
        throw error ?: IllegalStateException("No chat model to fall back on")
    }
}
