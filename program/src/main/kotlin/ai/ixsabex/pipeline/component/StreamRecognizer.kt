/*
 * Single-method contract that maps a session's element stream under a config of type C.
 */
package ai.ixsabex.pipeline.component

import ai.ixsabex.model.Session
import ai.ixsabex.type.Element
import reactor.core.publisher.Flux

fun interface StreamRecognizer<C> : PipelineComponent {

    fun process(session: Session, config: C, elements: Flux<Element>): Flux<Element>
}
