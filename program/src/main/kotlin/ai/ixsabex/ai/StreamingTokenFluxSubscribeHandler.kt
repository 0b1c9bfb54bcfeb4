/*
 * Forwards langchain4j streaming callbacks into a Reactor sink: tokens become Token items, and
 * completion or an error ends the stream.
 */
package ai.ixsabex.ai

import ai.ixsabex.type.Token

import dev.langchain4j.data.message.AiMessage
import dev.langchain4j.model.StreamingResponseHandler
import dev.langchain4j.model.output.Response

import reactor.core.publisher.Sinks

class StreamingTokenFluxSubscribeHandler(private val sink: Sinks.Many<Token>) : StreamingResponseHandler<AiMessage> {
    override fun onNext(token: String) {
        // orThrow raises when the sink rejects an emission, such as after it has terminated.
        sink.tryEmitNext(Token(token)).orThrow()
    }

    override fun onComplete(response: Response<AiMessage>) {
        sink.tryEmitComplete().orThrow()
    }

    override fun onError(error: Throwable) {
        sink.tryEmitError(error).orThrow()
    }
}
