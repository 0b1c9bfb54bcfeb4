/*
 * Handles the end of a turn: on an EndItem it tells the avatar player the turn is over, then marks
 * the output queue completed; other items are ignored.
 */
package ai.ixsabex.client.processor

import ai.ixsabex.channel.item.EndItem
import ai.ixsabex.channel.item.OutputItem
import ai.ixsabex.client.avatar.AvatarPlayer
import ai.ixsabex.client.common.OutputQueue

class EndItemProcessor(
    private val avatarPlayer: AvatarPlayer,
    private val outputQueue: OutputQueue
) : OutputItemProcessor {
    override suspend fun process(item: OutputItem) {
        if (item !is EndItem) {
            return
        }
        avatarPlayer.turnEnd()
        outputQueue.setIsCompleted(true)
    }
}
