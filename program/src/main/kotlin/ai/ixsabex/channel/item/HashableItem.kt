package ai.ixsabex.channel.item

import kotlinx.serialization.Serializable

/**
 * An item that names its content by a hash, so equal content can be recognised (e.g. cached).
 */
@Serializable
sealed class HashableItem : OutputItem() {
    /**
     * Equal content must give an equal hash, or it is not recognised.
     */
    abstract fun hash(): String
}
