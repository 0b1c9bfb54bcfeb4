package ai.ixsabex.pipeline

import ai.ixsabex.type.Element
import ai.ixsabex.type.OutputElement
import org.springframework.security.core.Authentication
import reactor.core.publisher.Flux
import reactor.core.publisher.Mono

/**
 * A session's processing: the input elements in, the output elements of each turn out.
 */
interface Pipeline {
    val configuration: PipelineConfiguration
    var authentication: Mono<Authentication>
    /**
     * Takes a session's whole input stream; the result carries the outputs of all its turns in one
     * Flux.
     */
    fun process(elements: Flux<Element>): Flux<OutputElement>
}
