package ai.ixsabex.pipeline.component

import ai.ixsabex.pipeline.Context
import ai.ixsabex.pipeline.Input
import reactor.core.publisher.Mono

/**
 * Extracts named values from a turn's input; empty when there is nothing to extract.
 */
fun interface Extractor<C : Context> {
    /**
     * extractionResult takes the first completed map that holds the name asked for.
     */
    fun process(context: C, input: Input): Mono<Map<String, Any>>
}
