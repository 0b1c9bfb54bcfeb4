/*
 * Defines avatar playback commands as JSON, where kotlinx.serialization stores each variant's
 * SerialName in a "type" field and uses it to pick the subclass when decoding.
 */
package ai.ixsabex.client.avatar.unity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("type")
sealed class AvatarEventV2 {

    /**
     * Object variants carry no fields, so each encodes as only its type, e.g.
     * {"type":"PausePlayback"}.
     */
    @Serializable
    @SerialName("PausePlayback")
    data object PausePlaybackEvent : AvatarEventV2()

    @Serializable
    @SerialName("ResumePlayback")
    data object ResumePlaybackEvent : AvatarEventV2()

    @Serializable
    @SerialName("StopPlayback")
    data object StopPlaybackEvent : AvatarEventV2()

    /**
     * Encodes as {"type":"QueueSpeech","parameters":{"data":"..."}}.
     */
    @Serializable
    @SerialName("QueueSpeech")
    data class QueueSpeechEvent(
        val parameters: Parameters
    ) : AvatarEventV2() {

        @Serializable
        data class Parameters(
            val data: String
        )
    }

    @Serializable
    @SerialName("ExitTurn")
    data object ExitTurnEvent : AvatarEventV2()
}
