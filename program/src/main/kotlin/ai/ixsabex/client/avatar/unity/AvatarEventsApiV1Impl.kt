/*
 * Turns each AvatarEventsApi call into a Unity message: every override logs the outgoing call
 * through LoggerV3, builds the matching AvatarEventV1 and hands it to emitEvent. emitEvent passes
 * the event's target object, function name and string payload to the AvatarPlayerController. The
 * class keeps no state besides the controller, so calls can come in any order. The file-level size
 * helper only feeds the playAudio log line.
 */
package ai.ixsabex.client.avatar.unity

import ai.ixsabex.client.avatar.AvatarEventsApi
import ai.ixsabex.client.avatar.AvatarPlayerController
import ai.ixsabex.client.avatar.AvatarPose
import ai.ixsabex.client.avatar.AvatarQualityLevel
import ai.ixsabex.client.common.LoggerV3

class AvatarEventsApiV1Impl(private val controller: AvatarPlayerController) : AvatarEventsApi {

    /**
     * Sends the speech audio to Unity as binary data.
     */
    override fun playAudio(base64: String) {
        // The kilobyte estimate is used only for the log message and does not change what is sent.
        val bufferSize = getSizeInKilobytesFromBase64(base64)
        LoggerV3.arc("Sending => playAudio - size: ${bufferSize}kb length: ${base64.length}")
        // The payload goes out as ReceiveData, so Unity gets it on AudioManager's
        // receiveBinaryData function, not on playAudio.
        emitEvent(AvatarEventV1.ReceiveData(base64))
    }

    override fun pauseAudio() {
        LoggerV3.arc("Sending => pauseAudio")
        emitEvent(AvatarEventV1.PauseAudio)
    }

    override fun stopAudio() {
        LoggerV3.arc("Sending => stopAudio")
        emitEvent(AvatarEventV1.StopAudio)
    }

    override fun resumeAudio() {
        LoggerV3.arc("Sending => resumeAudio")
        emitEvent(AvatarEventV1.ResumeAudio)
    }

    override fun skipAudio() {
        LoggerV3.arc("Sending => skipAudio")
        emitEvent(AvatarEventV1.SkipAudio)
    }

    override fun setPersona(personaId: String, withFirstContact: Boolean) {
        LoggerV3.arc("Sending => setPersona: $personaId $withFirstContact")
        emitEvent(AvatarEventV1.SetPersona(personaId, withFirstContact))
    }

    override fun turnEnd() {
        LoggerV3.arc("Sending => turnEnd")
        emitEvent(AvatarEventV1.TurnEnd)
    }

    override fun setQuality(avatarQualityLevel: AvatarQualityLevel) {
        LoggerV3.arc("Sending => setQuality ${avatarQualityLevel.name} (${avatarQualityLevel.level})")
        // Unity receives the numeric level as text, not the enum name, which is only logged.
        emitEvent(AvatarEventV1.SetQualityLevel(avatarQualityLevel.level.toString()))
    }

    override fun setBufferDuration(duration: String) {
        LoggerV3.arc("Sending => setBufferDuration $duration")
        emitEvent(AvatarEventV1.SetBufferDuration(duration))
    }
    override fun audioEnd() {
        LoggerV3.arc("Sending => audioEnd")
        emitEvent(AvatarEventV1.AudioEnd)
    }

    override fun requestTechnicalReport() {
        LoggerV3.arc("Sending => requestTechnicalReport")
        emitEvent(AvatarEventV1.RequestTechnicalReport)
    }

    override fun setPose(pose: AvatarPose) {
        LoggerV3.arc("Sending => setPose $pose")
        // The enum constant's name is lowercased before sending, so the Unity side matches on the
        // lowercase form.
        emitEvent(AvatarEventV1.SetPose(pose.name.lowercase()))
    }

    /**
     * All calls funnel through here, and events without a payload send the empty default message.
     */
    private fun emitEvent(event: AvatarEventV1) {
        controller.sendMessage(event.nameObject, event.functionName, event.message)
    }

}
/**
 * Example: "TWFu" has 4 data characters, giving 24 bits, 3 bytes and 3/1024 ≈ 0.0029 KB. "TWE="
 * drops its padding to 3 characters, giving 18 bits and, after integer division, 2 bytes.
 */
private fun getSizeInKilobytesFromBase64(base64String: String): Double {
    // Each Base64 character represents 6 bits of data, but padding characters (=) do not contribute to data
    // Calculate the length of the Base64 string without padding
    val base64Length = base64String.replace("=", "").length
    if (base64Length == 0) {
        return 0.0
    }
    // Each Base64 character represents 6 bits of data
    val sizeInBits = base64Length * 6

    // Convert the size from bits to bytes
    val sizeInBytes = sizeInBits / 8

    // Convert the size from bytes to kilobytes
    return sizeInBytes.toDouble() / 1024
}
