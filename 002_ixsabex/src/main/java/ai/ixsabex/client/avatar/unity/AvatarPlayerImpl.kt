/*
 * Keeps the avatar player's playback and loading flags and turns player actions into events API
 * calls. It also reacts to messages that come back from the player. isPlaying becomes true when
 * audio bytes arrive and false on reset or on a TurnEnded message. isLoadingAvatar becomes true
 * when a different persona is requested and false on AvatarLoaded. SceneLoaded is forwarded to the
 * controller, and AudioStarted goes to the callback only if one has been set.
 */
package ai.ixsabex.client.avatar.unity

import ai.ixsabex.client.PersonaId
import ai.ixsabex.client.avatar.AvatarEventsApi
import ai.ixsabex.client.avatar.AvatarPlayer
import ai.ixsabex.client.avatar.AvatarPlayerBridge
import ai.ixsabex.client.avatar.AvatarPlayerCallback
import ai.ixsabex.client.avatar.AvatarPlayerController
import ai.ixsabex.client.avatar.AvatarQualityLevel

import io.ktor.util.encodeBase64

class AvatarPlayerImpl(
    private val controller: AvatarPlayerController,
    override val api: AvatarEventsApi
) : AvatarPlayer, AvatarPlayerBridge {

    private var callback: AvatarPlayerCallback? = null
    /**
     * Starts as Poppy, so a request for Poppy before any other persona has been chosen is ignored
     * by setPersona.
     */
    private var currentPersonaId: PersonaId = PersonaId.Poppy

    override var isPlaying = false
        private set

    override var isLoadingAvatar = false
        private set

    override fun setCallback(callback: AvatarPlayerCallback) {
        this.callback = callback
    }

    override fun onAudioBytesReceived(data: ByteArray) {
        isPlaying = true
        // The bytes are base64-encoded so they can travel as a text payload.
        api.playAudio(data.encodeBase64())
    }

    override fun stopAudio() {
        api.stopAudio()
    }

    override fun pauseAudio() {
        api.pauseAudio()
    }

    override fun resumeAudio() {
        api.resumeAudio()
    }

    override fun skip() {
        api.skipAudio()
    }

    override fun reset() {
        // isPlaying is cleared at once, without waiting for a TurnEnded message.
        stopAudio()
        isPlaying = false
    }

    override fun setPersona(personaId: PersonaId, withFirstContact: Boolean) {
        // A repeat request for the current persona sends nothing and leaves isLoadingAvatar as it
        // is.
        if (personaId == currentPersonaId) {
            return
        }
        currentPersonaId = personaId
        isLoadingAvatar = true
        api.setPersona(currentPersonaId.avatarId, withFirstContact)
    }

    override fun turnEnd() {
        api.turnEnd()
    }

    override fun audioEnd() {
        api.audioEnd()
    }

    override fun setAvatarQuality(value: AvatarQualityLevel) {
        api.setQuality(value)
    }

    override fun setBufferDuration(duration: Float) {
        // The float is sent in Kotlin's string form, so 1.5f becomes "1.5".
        api.setBufferDuration(duration.toString())
    }

    override fun onMessageReceived(message: String) {
        // An unknown message makes fromString throw, and that exception escapes this method.
        // AudioEnded reaches the else branch and is ignored.
        when (AvatarMessage.fromString(message)) {
            AvatarMessage.AudioStarted -> callback?.onAudioPlaybackStarted()
            AvatarMessage.TurnEnded -> isPlaying = false
            AvatarMessage.AvatarLoaded -> isLoadingAvatar = false
            AvatarMessage.SceneLoaded -> controller.onSceneLoaded()
            else -> Unit
        }

    }
}
