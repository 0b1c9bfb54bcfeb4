/*
 * Sends the supported avatar calls to Unity as serialized AvatarEventV2 commands rather than as
 * separate object and function targets. Each override builds an event, and emitEvent encodes it to
 * text with sharedSerializer and delivers it through the controller.
 */
package ai.ixsabex.client.avatar.unity

import ai.ixsabex.client.avatar.AvatarEventsApi
import ai.ixsabex.client.avatar.AvatarPlayerController
import ai.ixsabex.client.avatar.AvatarPose
import ai.ixsabex.client.avatar.AvatarQualityLevel
import ai.ixsabex.common.sharedSerializer
import kotlinx.serialization.encodeToString

class AvatarEventsApiV2Impl(private val controller: AvatarPlayerController) : AvatarEventsApi {

    /**
     * The base64 audio travels inside the event's Parameters object.
     */
    override fun playAudio(base64: String) = emitEvent(AvatarEventV2.QueueSpeechEvent(AvatarEventV2.QueueSpeechEvent.Parameters(base64)))

    override fun pauseAudio() = emitEvent(AvatarEventV2.PausePlaybackEvent)
    override fun stopAudio() = emitEvent(AvatarEventV2.StopPlaybackEvent)
    override fun resumeAudio() = emitEvent(AvatarEventV2.ResumePlaybackEvent)
    override fun skipAudio() = TODO("Not yet implemented")
    override fun setPersona(personaId: String, withFirstContact: Boolean) = TODO("Not yet implemented")
    override fun turnEnd() = emitEvent(AvatarEventV2.ExitTurnEvent)
    override fun setQuality(avatarQualityLevel: AvatarQualityLevel) = TODO("Not yet implemented")
    override fun setBufferDuration(duration: String) = TODO("Not yet implemented")
    override fun audioEnd() = TODO("Not yet implemented")
    override fun requestTechnicalReport() = TODO("Not yet implemented")
    override fun setPose(pose: AvatarPose) = TODO("Not yet implemented")

    private fun emitEvent(event: AvatarEventV2) {
        // The type argument makes the encoder use the AvatarEventV2 serializer, not the runtime
        // subclass's own.
        val textCommand = sharedSerializer.encodeToString<AvatarEventV2>(event)
        // Every command uses the same Unity object and function, so only the encoded text tells
        // the commands apart.
        controller.sendMessage("ClientApi", "SendCommand", textCommand)
    }
}
