/*
 * Holds a turn's transcription instant plus nullable latencies, each null until assigned; all but
 * audioPlaybackStartLatency come from TurnMetrics.
 */
package ai.ixsabex.dto

import ai.ixsabex.type.TurnMetrics
import java.time.Instant

data class TurnLog(
    override val transcripted: Instant,
    override var firstTokenLatency: Long? = null,
    override var firstSentenceLatency: Long? = null,
    override var firstAudioBlockLatency: Long? = null,
    override var lastAudioBlockLatency: Long? = null,
    var audioPlaybackStartLatency: Long? = null ,
) : TurnMetrics
