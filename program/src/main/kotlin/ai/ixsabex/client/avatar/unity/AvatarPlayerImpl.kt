/*
 * Connects the app's speech and persona logic to the avatar side: outgoing commands go through
 * api, and incoming text messages come back through onMessageReceived. Audio chunks are dropped
 * while the controller reports audio as blocked; otherwise they may be low-pass filtered, are
 * Base64-encoded and are sent on. The playing flag is set there and cleared on TurnEnded or reset.
 * setPersona marks loading until AvatarLoaded arrives, and SceneLoaded notifies the controller and
 * reapplies the configured quality. Events that arrive before setCallback reach no callback.
 */
package ai.ixsabex.client.avatar.unity

import ai.ixsabex.Platform
import ai.ixsabex.client.Client
import ai.ixsabex.client.ClientLifecycle
import ai.ixsabex.client.ClientLifecycleObserver
import ai.ixsabex.client.avatar.AvatarEventsApi
import ai.ixsabex.client.avatar.AvatarPlayer
import ai.ixsabex.client.avatar.AvatarPlayerBridge
import ai.ixsabex.client.avatar.AvatarPlayerCallback
import ai.ixsabex.client.avatar.AvatarPlayerController
import ai.ixsabex.client.avatar.AvatarPose
import ai.ixsabex.client.avatar.AvatarQualityLevel
import ai.ixsabex.client.model.PersonaId
import ai.ixsabex.client.speech.LowPassFilter
import ai.ixsabex.getPlatform
import io.ktor.util.encodeBase64
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AvatarPlayerImpl(
    private val controller: AvatarPlayerController,
    override val api: AvatarEventsApi
) : AvatarPlayer, AvatarPlayerBridge {

    /**
     * Has its own Job and backs only the delayed technical-report request.
     */
    private val avatarScope = CoroutineScope(Job())

    private val lifecycleObserver: ClientLifecycle = ClientLifecycleObserver

    private var callback: AvatarPlayerCallback? = null

    private var currentPersonaId: PersonaId = PersonaId.Poppy
    private var currentAvatarPose: AvatarPose = AvatarPose.Idle

    private var _isPersonaSet: Boolean = false

    private val lowPassFilter = LowPassFilter()

    /**
     * Checked on each chunk, so a config change applies from the next chunk; filtering happens
     * only when duplex is on and the platform is Android.
     */
    private val isAudioLowPassEnabled get() = Client.appConfig().duplexEnabled && getPlatform() == Platform.Android

    private var playing: Boolean = false
    override fun isPlaying(): Boolean {
        return playing
    }

    private var loadingAvatar: Boolean = false
    override fun isLoadingAvatar() = loadingAvatar

    override fun isPersonaSet() = _isPersonaSet

    override fun setCallback(callback: AvatarPlayerCallback) {
        this.callback = callback
    }

    override fun onAudioBytesReceived(data: ByteArray) {
        if (controller.getIsAudioBlocked()) {
            return
        }

        // Set on every accepted chunk, before the avatar reports playback; only TurnEnded or reset
        // clears it.
        playing = true
        val audio = if (isAudioLowPassEnabled)
            lowPassFilter.applyLowPass(data)
        else
            data

        api.playAudio(audio.encodeBase64())
    }

    override fun stopAudio() {
        api.stopAudio()
    }

    override fun setAudioBlocked(isBlocked: Boolean) {
        controller.setAudioBlocked(isBlocked)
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
        stopAudio()
        playing = false
    }

    override fun setPersona(personaId: PersonaId, withFirstContact: Boolean) {
        // The first request always goes to the avatar, also for Poppy, the initial value; a later
        // request for the current persona starts no loading.
        if (_isPersonaSet && personaId == currentPersonaId) {
            return
        }
        _isPersonaSet = true

        currentPersonaId = personaId
        // Cleared only when an AvatarLoaded message reaches onMessageReceived.
        loadingAvatar = true
        api.setPersona(personaId.avatarId, withFirstContact)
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
        // Sent as text, so 1.5f goes out as "1.5".
        api.setBufferDuration(duration.toString())
    }

    override fun requestTechnicalReport() {
        avatarScope.launch {
            // The call returns at once; after two seconds the request is sent, and the report
            // later comes back as a TechnicalReport message.
            delay(2.seconds)
            api.requestTechnicalReport()
        }
    }

    override fun refreshAvatarQuality() {
        val avatarQualityLevel = Client.appConfig().avatarQualityLevel
        setAvatarQuality(avatarQualityLevel)
    }

    override fun setPose(pose: AvatarPose) {
        // Repeated requests for the current pose are dropped; the initial pose is Idle, so a first
        // setPose(Idle) sends nothing.
        if (pose == currentAvatarPose)
            return
        api.setPose(pose)
        currentAvatarPose = pose
    }

    override fun onMessageReceived(message: String) {
        // Text that cannot be parsed arrives as Unknown and falls to the else branch.
        val avatarMessage = AvatarMessage.fromString(message)
        when (avatarMessage) {
            AvatarMessage.AudioStarted -> {
                callback?.onAudioPlaybackStarted()
                lifecycleObserver.onPlaybackStart()
            }

            AvatarMessage.TurnEnded -> {
                playing = false
            }

            AvatarMessage.TechnicalReport -> {
                // A copy, as the message's params change with the next message of its type.
                val params = avatarMessage.params.toMap()
                callback?.onTechnicalReport(params)
                lifecycleObserver.onAvatarTechnicalReportReceived(params)
            }

            AvatarMessage.AvatarLoaded -> {
                loadingAvatar = false
            }

            AvatarMessage.SceneLoaded -> {
                controller.onSceneLoaded()
                // Pushes the quality level from the current app config once the scene is ready.
                refreshAvatarQuality()
            }

            else -> {
                // do nothing
            }
        }
    }
}
