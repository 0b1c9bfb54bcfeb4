package ai.ixsabex.channel.item

import dev.icerock.moko.resources.desc.ResourceStringDesc
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Serialized with type "Error"; localizedText is transient, so it is never encoded and decodes as
 * null.
 */
@Serializable
@SerialName("Error")
data class ErrorItem(
    val text: String = "",
    val source: String = "",
    @Transient
    val localizedText: ResourceStringDesc? = null
): OutputItem()
