/*
 * Declares the operations a client uses to drive an avatar player: audio playback and blocking,
 * persona, turn and audio-end signals, quality, buffering, pose and reports, plus an events API
 * and a callback hook.
 */
package ai.ixsabex.client.avatar

import ai.ixsabex.client.model.PersonaId

interface AvatarPlayer {

    val api: AvatarEventsApi
    fun isPlaying(): Boolean
    fun isLoadingAvatar(): Boolean
    fun isPersonaSet(): Boolean
    fun setCallback(callback: AvatarPlayerCallback)
    fun onAudioBytesReceived(data: ByteArray)
    fun stopAudio()
    fun setAudioBlocked(isBlocked: Boolean)
    fun pauseAudio()
    fun resumeAudio()
    fun skip()
    fun reset()
    fun setPersona(personaId: PersonaId, withFirstContact: Boolean)
    fun turnEnd()
    fun audioEnd()
    fun setAvatarQuality(value: AvatarQualityLevel)
    fun setBufferDuration(duration: Float)
    fun requestTechnicalReport()
    fun refreshAvatarQuality()
    fun setPose(pose: AvatarPose)
}
