package ai.ixsabex.type

import java.time.Instant

/**
 * Latencies of one turn in milliseconds, measured from the instant its input was transcripted;
 * null means not yet measured.
 */
interface TurnMetrics {
    val transcripted: Instant?
    var firstTokenLatency: Long?
    var firstSentenceLatency: Long?
    var firstAudioBlockLatency: Long?
    var lastAudioBlockLatency: Long?
}
