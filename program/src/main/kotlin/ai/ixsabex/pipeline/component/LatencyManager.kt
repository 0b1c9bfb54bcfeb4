/*
 * Contract for producing an output element stream from a context and input alone.
 */
package ai.ixsabex.pipeline.component

import ai.ixsabex.pipeline.Context
import ai.ixsabex.pipeline.Input
import reactor.core.publisher.Flux

interface LatencyManager<C: Context>: PipelineComponent {

    fun process(context: C, input: Input): Flux<Any>
}
