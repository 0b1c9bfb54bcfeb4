package ai.ixsabex.telemetry

import io.opentelemetry.api.GlobalOpenTelemetry
import io.opentelemetry.api.metrics.LongHistogram
import io.opentelemetry.api.metrics.Meter

/**
 * Measurements of the program, recorded through an OpenTelemetry meter (the global one unless
 * given; it records nothing until an OpenTelemetry SDK is set up).
 */
class Metrics(private val meter: Meter = GlobalOpenTelemetry.getMeter("ai.ixsabex")) {

    /**
     * A histogram of long values with the given name and no unit or description.
     */
    fun createLongHistogram(name: String): LongHistogram = meter.histogramBuilder(name).ofLongs().build()
}
