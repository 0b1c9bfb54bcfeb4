/*
 * Single-method interaction manager that yields an output element stream per context and input, so
 * it can be written as a lambda.
 */
package ai.ixsabex.pipeline.component

import ai.ixsabex.pipeline.Context
import ai.ixsabex.pipeline.Input
import ai.ixsabex.type.OutputElement
import reactor.core.publisher.Flux

fun interface TurnInteractionManager<C: Context>: InteractionManager<C> {

    fun process(context: C, input: Input): Flux<OutputElement>
}
