/*
 * Plays base64 audio clips one at a time through the events api and routes messages coming back
 * from Unity to the registered callback. isPlaying decides whether an incoming clip plays at once
 * or joins audioQueue. An AudioEnded message or skip() starts the next queued clip and reports the
 * remaining count through notifyAudioQueueUpdated. setPersona sets isLoadingAvatar until Unity
 * answers AvatarLoaded. Callback events are dropped while no callback has been set.
 */
package ai.ixsabex.client.avatar.unity

import ai.ixsabex.client.PersonaId
import ai.ixsabex.client.audio.UnityAudioItem
import ai.ixsabex.client.avatar.AvatarEventsApi
import ai.ixsabex.client.avatar.AvatarPlayer
import ai.ixsabex.client.avatar.AvatarPlayerBridge
import ai.ixsabex.client.avatar.AvatarPlayerCallback
import ai.ixsabex.client.avatar.AvatarPose
import ai.ixsabex.client.avatar.AvatarQualityLevel

class UnityAvatarPlayerImpl(
    private val controller: UnityPlayerController,
    override val api: AvatarEventsApi
) : AvatarPlayer,
    AvatarPlayerBridge {

    // Dependencies

    private var callback: AvatarPlayerCallback? = null

    // AvatarPlayer implementation

    override var isPlaying: Boolean = false
        private set

    override var isLoadingAvatar: Boolean = false
        private set

    override fun setCallback(callback: AvatarPlayerCallback) {
        this.callback = callback
    }

    /**
     * Raw bytes go straight to the controller and bypass audioQueue and isPlaying.
     */
    override fun onAudioBytesReceived(data: ByteArray) {
        controller.onAudioBytesReceived(data)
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

    /**
     * Behaves like an AudioEnded message: it plays the next queued clip, or clears isPlaying when
     * the queue is empty.
     */
    override fun skip() {
        onAudioEnded()
    }

    /**
     * After this runs, the next received clip plays immediately instead of being queued.
     */
    override fun reset() {
        stopAudio()
        audioQueue.clear()
        isPlaying = false
    }

    override fun setPersona(personaId: PersonaId, withFirstContact: Boolean) {
        // Repeated ids send nothing. Because currentPersonaId starts as PersonaId.Poppy, a first
        // call with Poppy leaves isLoadingAvatar false.
        if (personaId == currentPersonaId) {
            return
        }
        currentPersonaId = personaId
        // This stays true until Unity sends AvatarLoaded, which is handled in onAvatarLoaded.
        isLoadingAvatar = true
        api.setPersona(
            personaId = personaId.avatarId,
            withFirstContact = withFirstContact
        )
    }

    override fun setScene(scene: AvatarPose) {
        api.setPose(scene)
    }

    override fun playBeep() {
        api.playBeep()
    }

    override fun fetchAssets() {
        api.fetchAssets()
    }

    override fun showPersona() {
        api.showPersona()
    }

    override fun hidePersona() {
        api.hidePersona()
    }

    override fun setAvatarQuality(value: AvatarQualityLevel) {
        api.setQuality(value)
    }

    // AvatarPlayerBridge implementation

    override fun onMessageReceived(message: String) {
        // Messages that match none of the listed cases are ignored.
        when (UnityMessage.fromString(message)) {
            UnityMessage.AudioStarted -> callback?.onAudioPlaybackStarted()
            UnityMessage.AudioEnded -> onAudioEnded()
            UnityMessage.AvatarLoaded -> onAvatarLoaded()
            UnityMessage.SceneLoaded -> onSceneLoaded()
            UnityMessage.AssetsFetchRequired -> callback?.onAssetsFetchRequired()
            UnityMessage.AssetsFetchFinished -> callback?.onAssetsFetchFinished()
            UnityMessage.AssetsFetchFailed -> callback?.onAssetsFetchFailed()
            else -> Unit
        }
    }

    override fun onAudioItemReceived(base64: String) {
        // While a clip plays, new clips wait in FIFO order, and the count reported includes the
        // new one. For example, two waiting clips report 2.
        if (isPlaying) {
            audioQueue.add(UnityAudioItem(base64))
            notifyQueueCount()
        } else {
            // With nothing playing, the clip is sent immediately and the queue count is not
            // reported.
            api.playAudio(base64)
            isPlaying = true
        }
    }

    // Private properties

    private var audioQueue: ArrayList<UnityAudioItem> = ArrayList()
    private var currentPersonaId: PersonaId = PersonaId.Poppy

    // Private functions

    private fun onAvatarLoaded() {
        isLoadingAvatar = false
    }

    private fun onSceneLoaded() {
        // The controller is told about the scene before the callback is.
        controller.onSceneLoaded()
        callback?.onSceneLoaded()
    }

    /**
     * An empty queue ends playback. Otherwise the head of the queue plays and isPlaying stays
     * true.
     */
    private fun onAudioEnded() {
        val nextItem = nextAudioItem()
        if (nextItem == null) {
            isPlaying = false
            return
        }
        api.playAudio(nextItem.base64)
        isPlaying = true
    }

    private fun nextAudioItem(): UnityAudioItem? {
        if (audioQueue.isEmpty()) {
            // Reports 0 so that Unity's count is reset even when nothing was queued.
            notifyQueueCount(0)
            return null
        }
        // The count after removal is reported before the clip is removed. For example, a queue of
        // size 3 reports 2, then its first item is taken.
        notifyQueueCount(audioQueue.size - 1)
        return audioQueue.removeAt(0)
    }

    /**
     * The default reports the current queue size, which onAudioItemReceived uses right after
     * adding a clip.
     */
    private fun notifyQueueCount(count: Int = audioQueue.size) {
        api.notifyAudioQueueUpdated(count = count)
    }

}
