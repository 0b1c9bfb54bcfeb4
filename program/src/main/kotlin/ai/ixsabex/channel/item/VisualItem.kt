/*
 * Models a serializable output item whose fields are all nullable strings: persona, name, text and
 * image.
 */
package ai.ixsabex.channel.item

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * In polymorphic OutputItem serialization, the serial name "Visual" identifies this subclass.
 */
@Serializable
@SerialName("Visual")
@JsonClassDiscriminator("type")
data class VisualItem(
    val personaId: String? = null,
    val name: String? = null,
    val text: String?,
    val image: String? = null
) : OutputItem()
