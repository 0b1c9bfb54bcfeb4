package ai.ixsabex.channel.command

import ai.ixsabex.channel.model.Persona
import ai.ixsabex.channel.model.PersonaType
import kotlinx.serialization.Serializable

/**
 * Personas offered for one role.
 */
@Serializable
data class PersonaSelection(
    val type: PersonaType = PersonaType.Primary,
    val personas: List<Persona> = emptyList()
)
