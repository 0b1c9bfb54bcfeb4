/*
 * Contract that takes a context, an input and an output stream, and returns a possibly altered
 * stream.
 */
package ai.ixsabex.pipeline.component

import ai.ixsabex.pipeline.Context
import ai.ixsabex.pipeline.Input
import reactor.core.publisher.Flux

interface InteractionController<C: Context>: PipelineComponent {

    fun process(context: C, input: Input, outputElements: Flux<Any>): Flux<Any>
}
