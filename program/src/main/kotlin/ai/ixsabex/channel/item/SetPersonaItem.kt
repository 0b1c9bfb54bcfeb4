package ai.ixsabex.channel.item

import ai.ixsabex.channel.command.PersonaSelection
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Asks the user to pick one of the personas offered, or, for a single persona, switches to it.
 */
@Serializable
@SerialName("SetPersona")
data class SetPersonaItem(
    val content: PersonaSelection = PersonaSelection(),
    val isSinglePersona: Boolean = false
) : Modal()
