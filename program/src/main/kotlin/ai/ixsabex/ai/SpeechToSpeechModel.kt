/*
 * Turns a reactive stream of inputs into a stream of outputs within a pipeline context.
 */
package ai.ixsabex.ai

import ai.ixsabex.pipeline.Context

import reactor.core.publisher.Flux

interface SpeechToSpeechModel<I, O> {
    fun process(context: Context, input: Flux<I>): Flux<O>
}
