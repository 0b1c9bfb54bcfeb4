/*
 * Streams the same canned reply as DummyChatModel to a StreamingResponseHandler. The reply becomes
 * a one-element Flux, delayed by the configured milliseconds and subscribed on Reactor's bounded
 * elastic scheduler. Each element goes to onNext and into a buffer, and completion turns the
 * buffer into the final AiMessage. Errors are passed to onError.
 */
package ai.ixsabex.ai

import dev.langchain4j.data.message.AiMessage
import dev.langchain4j.data.message.ChatMessage
import dev.langchain4j.model.StreamingResponseHandler
import dev.langchain4j.model.chat.StreamingChatLanguageModel
import dev.langchain4j.model.output.FinishReason
import dev.langchain4j.model.output.Response
import dev.langchain4j.model.output.TokenUsage
import java.time.Duration
import reactor.core.publisher.Flux
import reactor.core.scheduler.Schedulers

class DummyStreamingChatModel(val configuration: DummyChatModelConfiguration) : StreamingChatLanguageModel {

    override fun generate(messages: List<ChatMessage>, handler: StreamingResponseHandler<AiMessage>) {
        // Only one partial is emitted, so the handler receives the whole reply in a single onNext.
        val partialResponses = listOf(DummyChatModel.generateSimpleResponse(messages, configuration.returnRandomPolicyOption))
        val aggregatedResponse = StringBuilder()
        val flux = Flux.fromIterable(partialResponses)
            .delayElements(Duration.ofMillis(configuration.responseDelay))
            .subscribeOn(Schedulers.boundedElastic())

        // subscribe returns at once, so generate ends before any callback runs; callers must wait
        // on the handler.
        flux.subscribe(
            { partial ->
                aggregatedResponse.append(partial)
                handler.onNext(partial)
            },
            { error -> handler.onError(error) },
            {
                val fullMessage = AiMessage.from(aggregatedResponse.toString())
                // Uses the same estimate as DummyChatModel, so a 30-character reply counts as 10
                // output tokens.
                val tokenUsage = TokenUsage(
                    messages.joinToString { it.text() }.length / DummyChatModel.CHARACTER_TOKEN_DIVIDER,
                    fullMessage.text().length / DummyChatModel.CHARACTER_TOKEN_DIVIDER
                )
                handler.onComplete(Response.from(fullMessage, tokenUsage, FinishReason.STOP))
            }
        )
    }
}
