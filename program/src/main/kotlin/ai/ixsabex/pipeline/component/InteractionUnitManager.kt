/*
 * Contract for turning a list of interaction unit nodes, with the persona context and input, into
 * a single output stream.
 */
package ai.ixsabex.pipeline.component

import ai.ixsabex.model.node.RInteractionUnitNode
import ai.ixsabex.pipeline.Input
import ai.ixsabex.pipeline.PersonaContext
import reactor.core.publisher.Flux

interface InteractionUnitManager: PipelineComponent {
    fun process(
        interactionUnitNodes: List<RInteractionUnitNode>,
        context: PersonaContext,
        input: Input
    ): Flux<Any>
}
