/*
 * On a SessionEndItem, starts a separate coroutine that waits until the avatar stops playing and
 * then puts the item into the UI state as the modal.
 */
package ai.ixsabex.client.processor

import ai.ixsabex.channel.item.OutputItem
import ai.ixsabex.channel.item.SessionEndItem
import ai.ixsabex.client.ClientUiStateHandler
import ai.ixsabex.client.avatar.AvatarPlayer
import ai.ixsabex.client.updateUiState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

class SessionEndItemProcessor(
    private val uiStateHandler: ClientUiStateHandler,
    private val avatarPlayer: AvatarPlayer,
    private val scope: ProcessorScope
) : OutputItemProcessor {
    override suspend fun process(item: OutputItem) {
        val item = item as? SessionEndItem ?: return

        // Launching in the processor scope lets process return at once while the wait runs on.
        scope.launch {
            // Polls every 10 ms; if playback never stops, the modal is never set.
            while (avatarPlayer.isPlaying()) {
                delay(10.milliseconds)
            }
            uiStateHandler.updateUiState { it.copy(modal = item) }
        }
    }
}
