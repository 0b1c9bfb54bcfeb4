/*
 * Stream transformers tied to a session. chain applies them in list order, each one receiving the
 * previous one's output. An empty list returns the input stream unchanged.
 */
package ai.ixsabex.pipeline.component

import ai.ixsabex.model.Session
import reactor.core.publisher.Flux

interface SessionMapper: PipelineComponent {

    fun process(session: Session, elements: Flux<Any>): Flux<Any>

    companion object {

        fun chain(session: Session, mappers: List<SessionMapper>, elements: Flux<Any>): Flux<Any> {
            var mapped = elements
            mappers.forEach {
                mapped = it.process(session, mapped)
            }
            return mapped
        }
    }
}
