/*
 * Lists the commands that can be sent to the avatar scene. Payloads are passed as strings, with
 * audio as Base64 text and the buffer duration as text.
 */
package ai.ixsabex.client.avatar

interface AvatarEventsApi {

    // AVATAR
    fun playAudio(base64: String)
    fun pauseAudio()
    fun stopAudio()
    fun resumeAudio()
    fun skipAudio()
    fun setPersona(personaId: String, withFirstContact: Boolean)
    fun turnEnd()
    fun setQuality(avatarQualityLevel: AvatarQualityLevel)
    fun setBufferDuration(duration: String)
    fun audioEnd()
    fun requestTechnicalReport()
    fun setPose(pose: AvatarPose)
}
