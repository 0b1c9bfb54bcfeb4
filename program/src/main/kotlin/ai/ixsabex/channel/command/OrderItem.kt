package ai.ixsabex.channel.command

import kotlinx.serialization.Serializable

/**
 * OrderItem Command
 *
 * Represents an order item with ID, name, and price information.
 */
@Serializable
data class OrderItem(
    val id: String,
    val name: String,
    val price: String? = null,
    val priceWithoutVat: String? = null
)
