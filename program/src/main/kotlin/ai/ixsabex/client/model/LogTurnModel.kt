/*
 * Holds a timing record for kotlinx.serialization: an optional instant encoded as an ISO-8601
 * string, plus five optional Long latency values.
 */
package ai.ixsabex.client.model

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * No field has a default, so under default settings each key must appear when decoding, though its
 * value may be null.
 */
@Serializable
data class LogTurnModel(
    @Serializable(with = InstantIso8601Serializer::class)
    val transcripted: Instant?,
    val firstTokenLatency: Long?,
    val firstSentenceLatency: Long?,
    val firstAudioBlockLatency: Long?,
    val lastAudioBlockLatency: Long?,
    val audioPlaybackStartLatency: Long?
)
