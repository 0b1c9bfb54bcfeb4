/*
 * Reacts only to AudioEndItem, telling the avatar player that audio has ended; every other item
 * type passes through untouched.
 */
package ai.ixsabex.client.processor

import ai.ixsabex.channel.item.AudioEndItem
import ai.ixsabex.channel.item.OutputItem
import ai.ixsabex.client.avatar.AvatarPlayer

class AudioEndItemProcessor(private val avatarPlayer: AvatarPlayer) : OutputItemProcessor {
    override suspend fun process(item: OutputItem) {
        if (item !is AudioEndItem) {
            return
        }
        avatarPlayer.audioEnd()
    }
}
