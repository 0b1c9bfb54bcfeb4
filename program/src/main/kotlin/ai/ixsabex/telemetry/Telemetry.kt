package ai.ixsabex.telemetry

import io.opentelemetry.api.GlobalOpenTelemetry
import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.Tracer
import io.opentelemetry.context.Context

/**
 * Tracing of the client through the OpenTelemetry set up in the process (none: spans are not
 * recorded).
 */
object Telemetry {
    /**
     * Fetched when Telemetry is first used; a global OpenTelemetry set up after that point is not
     * picked up.
     */
    val suspendableTrace = Trace(GlobalOpenTelemetry.getTracer("ai.ixsabex.client"))

    /**
     * Starts spans without the thread's current context, which coroutines do not carry.
     */
    class Trace(private val tracer: Tracer) {
        fun startSpan(name: String): Span = tracer.spanBuilder(name).setNoParent().startSpan()

        // Context.root() keeps the thread's current context out, so only the given span becomes
        // the parent.
        fun startSpan(parent: Span, name: String): Span =
            tracer.spanBuilder(name).setParent(Context.root().with(parent)).startSpan()
    }
}
