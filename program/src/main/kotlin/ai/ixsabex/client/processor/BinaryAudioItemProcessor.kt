package ai.ixsabex.client.processor

import ai.ixsabex.channel.item.BinaryAudioItem
import ai.ixsabex.channel.item.OutputItem
import ai.ixsabex.client.ClientDefaults
import ai.ixsabex.client.ClientLifecycle
import ai.ixsabex.client.avatar.AvatarPlayer
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

class BinaryAudioItemProcessor(
    private val avatarPlayer: AvatarPlayer,
    private val lifecycleObserver: ClientLifecycle,
    private val isPaused: () -> Boolean
) : OutputItemProcessor {
    override suspend fun process(item: OutputItem) {
        // Non-audio items return before the lifecycle counter is touched.
        val item = item as? BinaryAudioItem ?: return
        // Register that an audio chunk has been processed
        lifecycleObserver.onAudioChunkProcessed()

        // Fall back to the default persona when audio arrives before any persona was set
        if (!avatarPlayer.isPersonaSet()) {
            // Set without the first-contact greeting; the 500 ms delay gives loading time to start.
            avatarPlayer.setPersona(ClientDefaults.defaultAvatarPlayerPersona, withFirstContact = false)
            delay(500.milliseconds)
        }

        // Wait while the avatar is paused or while the avatar is loading
        while (isPaused() || avatarPlayer.isLoadingAvatar()) {
            delay(100.milliseconds)
        }
        avatarPlayer.onAudioBytesReceived(item.bytes)
    }
}
