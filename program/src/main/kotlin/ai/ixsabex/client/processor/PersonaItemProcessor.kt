/*
 * Switches the avatar player to the persona carried by a PersonaItem: the item's avatar id is
 * mapped to a PersonaId, which is set with withFirstContact false.
 */
package ai.ixsabex.client.processor

import ai.ixsabex.channel.item.OutputItem
import ai.ixsabex.channel.item.PersonaItem
import ai.ixsabex.client.avatar.AvatarPlayer
import ai.ixsabex.client.model.PersonaId

class PersonaItemProcessor(private val avatarPlayer: AvatarPlayer) : OutputItemProcessor {
    override suspend fun process(item: OutputItem) {
        val item = item as? PersonaItem ?: return
        val personaId = PersonaId.fromAvatarId(item.avatar)
        // The player skips the change when this persona is already set.
        avatarPlayer.setPersona(personaId, withFirstContact = false)
    }
}
