/*
 * Both select and sort take the same persona context, input and stream of interaction unit
 * mappings. Each resolves asynchronously to a single list of interaction unit nodes.
 */
package ai.ixsabex.pipeline.component

import ai.ixsabex.model.node.RInteractionUnitNode
import ai.ixsabex.pipeline.Input
import ai.ixsabex.pipeline.InteractionUnitMapping
import ai.ixsabex.pipeline.PersonaContext
import reactor.core.publisher.Flux
import reactor.core.publisher.Mono

interface PersonaInteractionPolicy {

    fun select(
        context: PersonaContext,
        input: Input,
        units: Flux<InteractionUnitMapping>,
    ): Mono<List<RInteractionUnitNode>>

    fun sort(
        context: PersonaContext,
        input: Input,
        units: Flux<InteractionUnitMapping>,
    ): Mono<List<RInteractionUnitNode>>
}
