package ai.ixsabex.pipeline.component

import ai.ixsabex.pipeline.Context
import ai.ixsabex.pipeline.Input
import reactor.core.publisher.Mono

/**
 * Recognizes the entities of a turn's input, by name.
 */
fun interface EntityRecognizer<C : Context> {
    /**
     * When a later recognizer returns a key that this one also returns, its value overwrites this
     * one's.
     */
    fun process(context: C, input: Input): Mono<Map<String, Any>>
}
