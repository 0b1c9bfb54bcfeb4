/*
 * Each generate call starts the chain at index 0. fallback wraps the caller's handler in a new
 * handler for each attempt, and on an early error it calls itself with the next index. Attempts
 * therefore run one after another, each started from the error callback of the attempt before it.
 */
package ai.ixsabex.ai

import ai.ixsabex.util.LoggerDelegate
import dev.langchain4j.agent.tool.ToolSpecification
import dev.langchain4j.data.message.AiMessage
import dev.langchain4j.data.message.ChatMessage
import dev.langchain4j.model.StreamingResponseHandler
import dev.langchain4j.model.chat.StreamingChatLanguageModel
import dev.langchain4j.model.output.Response

/**
 * Streams from its first model; a model that fails before it has streamed a token hands the
 * request to the next one. An error after the first token, or from the last model, reaches the
 * handler.
 */
class FallbackStreamingChatModel(private vararg val models: StreamingChatLanguageModel) : StreamingChatLanguageModel {

    private val logger by LoggerDelegate()

    override fun generate(messages: List<ChatMessage>, handler: StreamingResponseHandler<AiMessage>) =
        fallback(0, handler) { model, modelHandler -> model.generate(messages, modelHandler) }

    override fun generate(messages: List<ChatMessage>, toolSpecifications: List<ToolSpecification>, handler: StreamingResponseHandler<AiMessage>) =
        fallback(0, handler) { model, modelHandler -> model.generate(messages, toolSpecifications, modelHandler) }

    override fun generate(messages: List<ChatMessage>, toolSpecification: ToolSpecification, handler: StreamingResponseHandler<AiMessage>) =
        fallback(0, handler) { model, modelHandler -> model.generate(messages, toolSpecification, modelHandler) }

    private fun fallback(
        index: Int,
        handler: StreamingResponseHandler<AiMessage>,
        generate: (StreamingChatLanguageModel, StreamingResponseHandler<AiMessage>) -> Unit
    ) {
        // With no model at this index, including an empty model list, the error goes to the
        // handler and nothing is thrown.
        val model = models.getOrNull(index)
            ?: return handler.onError(IllegalStateException("No streaming chat model to fall back on"))
        val modelHandler = object : StreamingResponseHandler<AiMessage> {
            // This is volatile because a model may call back on its own threads. Once a token has
            // reached the caller, switching models would mix two replies.
            @Volatile
            private var streaming = false

            override fun onNext(token: String) {
                streaming = true
                handler.onNext(token)
            }

            override fun onComplete(response: Response<AiMessage>) = handler.onComplete(response)

            // Example with three models: model 0 fails before any token, so model 1 is tried. If
            // model 1 also fails early, model 2 is tried, and its error reaches the handler, since
            // index 2 is the last.
            override fun onError(error: Throwable) =
                if (streaming || index == models.lastIndex) handler.onError(error) else {
                    logger.warn("Streaming chat model ${model::class.simpleName} failed: ${error.message}")
                    fallback(index + 1, handler, generate)
                }
        }
        try {
            generate(model, modelHandler)
        } catch (e: Exception) {
            // An exception thrown by generate itself is handled the same way as an error reported
            // through the handler.
            modelHandler.onError(e)
        }
    }
}
