/*
 * Defines the contract for an avatar player. It covers playback and loading state, audio control,
 * persona and turn signalling, and quality and buffering, with events sent through api and
 * notifications delivered to a registered callback.
 */
package ai.ixsabex.client.avatar

import ai.ixsabex.client.PersonaId

interface AvatarPlayer {
    val api: AvatarEventsApi

    val isPlaying: Boolean

    val isLoadingAvatar: Boolean

    fun setCallback(callback: AvatarPlayerCallback)

    fun onAudioBytesReceived(data: ByteArray)

    fun stopAudio()

    fun pauseAudio()

    fun resumeAudio()

    fun skip()

    fun reset()

    fun setPersona(personaId: PersonaId, withFirstContact: Boolean)

    fun turnEnd()

    fun audioEnd()

    fun setAvatarQuality(value: AvatarQualityLevel)

    fun setBufferDuration(duration: Float)
}
