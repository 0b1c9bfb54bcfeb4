package ai.ixsabex.client.avatar.unity

import ai.ixsabex.client.avatar.AvatarEventsApi
import ai.ixsabex.client.avatar.AvatarPose
import ai.ixsabex.client.avatar.AvatarQualityLevel
import ai.ixsabex.client.diagnostics.LoggerV3

/*
    Use this implementation of the avatar events api, when you are using Unity for avatars
 */
class UnityAvatarEventsApiImpl(
    private val controller: UnityPlayerController
) : AvatarEventsApi {

    override fun playAudio(base64: String) {
        // The size is estimated from the base64 text itself, so the log reports the payload
        // without decoding it; the audio is forwarded still base64-encoded.
        val bytesLength = base64.getSizeInKilobytesFromBase64()
        val logMessage = "Sending => playAudio - size: ${bytesLength}kb length: ${base64.length}"
        LoggerV3.arc(logMessage)
        emitEvent(
            UnityEvent.PlayAudio(
                base64
            )
        )
    }

    override fun playBeep() {
        LoggerV3.arc("Sending => playBeep")
        emitEvent(UnityEvent.PlayBeep)
    }

    override fun pauseAudio() {
        LoggerV3.arc("Sending => pauseAudio")
        emitEvent(UnityEvent.PauseAudio)
    }

    override fun stopAudio() {
        LoggerV3.arc("Sending => stopAudio")
        emitEvent(UnityEvent.StopAudio)
    }

    override fun resumeAudio() {
        LoggerV3.arc("Sending => resumeAudio")
        emitEvent(UnityEvent.ResumeAudio)
    }

    override fun notifyAudioQueueUpdated(count: Int) {
        LoggerV3.arc("Sending => queueUpdated - count: $count")
        emitEvent(
            UnityEvent.AudioQueueUpdated(count)
        )
    }

    /**
     * Unlike the other events, persona changes and visibility toggles are sent without a log line.
     */
    override fun setPersona(personaId: String, withFirstContact: Boolean) {
        emitEvent(
            UnityEvent.SetPersona(
                personaId = personaId,
                withFirstContact = withFirstContact
            )
        )
    }

    /**
     * The pose is handed over as the scene of the Unity event, so setScene on the player ends up
     * here.
     */
    override fun setPose(scene: AvatarPose) {
        LoggerV3.arc("Sending => setPose - pose: $scene")
        emitEvent(
            UnityEvent.SetPose(
                avatarPose = scene
            )
        )
    }

    override fun fetchAssets() {
        LoggerV3.arc("Sending => fetchAssets")
        emitEvent(UnityEvent.FetchAssets)
    }

    override fun showPersona() {
        emitEvent(UnityEvent.ShowPersona)
    }

    override fun hidePersona() {
        emitEvent(UnityEvent.HidePersona)
    }

    /**
     * Unity receives the numeric level as a string, while the log line also shows the enum name
     * for readability.
     */
    override fun setQuality(avatarQualityLevel: AvatarQualityLevel) {
        LoggerV3.arc("Sending => setQuality ${avatarQualityLevel.name} (${avatarQualityLevel.level})")
        emitEvent(
            UnityEvent.SetQualityLevel(
                qualityLevel = avatarQualityLevel.level.toString()
            )
        )
    }

    // Private functions

    private fun emitEvent(event: UnityEvent) = controller.sendMessage(
        nameObject = event.nameObject,
        name = event.functionName,
        message = event.message
    )

}
