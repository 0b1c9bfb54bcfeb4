/*
 * An interaction manager that also maps a whole element stream for a context.
 */
package ai.ixsabex.pipeline.component

import ai.ixsabex.pipeline.Context
import reactor.core.publisher.Flux

interface SessionInteractionManager<C: Context>: InteractionManager<C> {

    fun process(context: C, input: Flux<Any>): Flux<Any>
}
