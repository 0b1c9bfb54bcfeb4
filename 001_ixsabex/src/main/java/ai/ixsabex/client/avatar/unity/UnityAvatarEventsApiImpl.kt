/*
 * Turns each avatar command into a UnityEvent and hands it to the UnityPlayerController, since
 * emitEvent passes the event's nameObject, functionName and message to sendMessage. Most commands
 * log a LoggerV3.arc line first, but setPersona, showPersona and hidePersona send without logging.
 * playAudio logs an estimated decoded size, which getSizeInKilobytesFromBase64 derives from the
 * base64 length.
 */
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
        // The size here is only for the log message. The unchanged base64 string is what gets
        // sent.
        val sizeInKilobytes = base64.getSizeInKilobytesFromBase64()
        val logMessage = "Sending => playAudio - size: ${sizeInKilobytes}kb length: ${base64.length}"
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

    override fun setPersona(personaId: String, withFirstContact: Boolean) {
        emitEvent(
            UnityEvent.SetPersona(
                personaId = personaId,
                withFirstContact = withFirstContact
            )
        )
    }

    override fun setPose(pose: AvatarPose) {
        LoggerV3.arc("Sending => setPose - pose: $pose")
        emitEvent(
            UnityEvent.SetPose(
                avatarPose = pose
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

    override fun setQuality(avatarQualityLevel: AvatarQualityLevel) {
        // The log shows both the enum name and its numeric level. Only the level goes to Unity.
        LoggerV3.arc("Sending => setQuality ${avatarQualityLevel.name} (${avatarQualityLevel.level})")
        // Unity receives the level as a string through the message field, for example level 2
        // becomes "2".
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

/**
 * Estimates the decoded byte count of a base64 string and returns it in kilobytes. For example, 8
 * characters ending in "==" leave 6 characters, 6 * 3 / 4 = 4 bytes by integer division, and 4 /
 * 1024 ≈ 0.0039 kb.
 */
internal fun String.getSizeInKilobytesFromBase64(): Double {

    // Padding characters are removed before counting so they add no bytes. Any '=' in the string
    // is removed, not just trailing ones.
    val base64Length = replace("=", "").length
    // An empty or padding-only string reports 0.0 instead of going through the arithmetic.
    if (base64Length == 0) {
        return 0.0
    }

    // Each 4 characters represent 3 bytes
    val sizeInBytes = (base64Length * 3) / 4

    // Floating-point division keeps fractions of a kilobyte, so small clips do not show up as 0.
    return sizeInBytes.toDouble() / 1024
}
