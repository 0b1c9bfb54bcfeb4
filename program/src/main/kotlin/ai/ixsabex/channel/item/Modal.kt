package ai.ixsabex.channel.item

import kotlinx.serialization.Serializable

/**
 * An item the client shows over the conversation until the user acts on it.
 */
@Serializable
sealed class Modal : OutputItem()
