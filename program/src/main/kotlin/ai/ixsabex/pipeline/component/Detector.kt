package ai.ixsabex.pipeline.component

import ai.ixsabex.pipeline.Context
import ai.ixsabex.pipeline.Input
import reactor.core.publisher.Mono

/**
 * Detects a value of a turn's input, e.g. its sentiment; Input.detectedValueOf finds it by its
 * class.
 */
fun interface Detector<C : Context, T : Any> {
    /**
     * Input calls this at most once per turn and caches the result for every reader.
     */
    fun process(context: C, input: Input): Mono<T>
}
