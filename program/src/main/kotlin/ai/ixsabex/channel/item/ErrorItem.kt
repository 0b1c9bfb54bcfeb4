package ai.ixsabex.channel.item

import dev.icerock.moko.resources.desc.ResourceStringDesc
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Serialized with type "Error"; messageForUser and throwable are transient, so they are never
 * encoded and decode as null.
 */
@Serializable
@SerialName("Error")
data class ErrorItem(
    val text: String = "",
    val source: String = "",
    @Transient
    val messageForUser: ResourceStringDesc? = null,
    val errorCode: String? = null,
    @Transient
    val throwable: Throwable? = null
): OutputItem()
