package ai.ixsabex.channel.item

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The persona that speaks from now on; avatarRef names its avatar, e.g. "poppy".
 */
@Serializable
@SerialName("Persona")
data class PersonaItem(
    val id: String = "",
    val name: String = "",
    val desc: String = "",
    val avatarRef: String? = null
) : OutputItem() {

    /**
     * desc stays empty, and avatarId is stored as avatarRef.
     */
    constructor(id: String, name: String, avatarId: String?) : this(id, name, "", avatarId)

    /**
     * Both aliases read avatarRef and have no backing field, so they are not serialized.
     */
    val avatar get() = avatarRef
    val avatarId get() = avatarRef
}
