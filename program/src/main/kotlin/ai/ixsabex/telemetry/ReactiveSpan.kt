package ai.ixsabex.telemetry

import reactor.core.publisher.Mono

/**
 * A tracing span that reactive work can open child spans in.
 */
interface ReactiveSpan {

    /**
     * Runs the Mono that block gives in a child span with the given name.
     */
    fun <T> flatSpan(name: String, block: () -> Mono<T>): Mono<T>
}

/**
 * A span that traces nothing.
 */
object BlankSpan : ReactiveSpan {
    /**
     * Calls block as soon as flatSpan is called, not when the Mono is subscribed.
     */
    override fun <T> flatSpan(name: String, block: () -> Mono<T>): Mono<T> = block()
}
