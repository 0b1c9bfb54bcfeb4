/*
 * A controller that returns the output stream unchanged. It is registered, and preferred over
 * other InteractionController beans, only when ixsabex.pipeline.interaction-controller is "blank".
 */
package ai.ixsabex.pipeline.component

import ai.ixsabex.pipeline.Context
import ai.ixsabex.pipeline.Input
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty
import org.springframework.context.annotation.Primary
import org.springframework.stereotype.Component
import reactor.core.publisher.Flux

@Primary
@Component
@ConditionalOnProperty("ixsabex.pipeline.interaction-controller", havingValue = "blank")
class BlankInteractionController: InteractionController<Context> {

    override fun process(context: Context, input: Input, outputElements: Flux<Any>): Flux<Any> =
        outputElements
}
