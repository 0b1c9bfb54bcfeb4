package ai.ixsabex.pipeline.component

import ai.ixsabex.pipeline.Context
import ai.ixsabex.pipeline.Input
import ai.ixsabex.pipeline.type.Intent
import reactor.core.publisher.Mono

/**
 * Recognizes what the user wants in a turn's input.
 */
fun interface IntentRecognizer<C : Context> {
    fun process(context: C, input: Input): Mono<Intent>

    /**
     * empty completes without an intent, so Input.intent completes empty too, and any zip over it
     * emits nothing.
     */
    companion object {
        /**
         * Recognizes no intent.
         */
        val empty = IntentRecognizer<Context> { _, _ -> Mono.empty() }
    }
}
