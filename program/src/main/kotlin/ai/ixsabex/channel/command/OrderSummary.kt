/*
 * Serializable order summary whose line items and two string totals default to null.
 */
package ai.ixsabex.channel.command

import kotlinx.serialization.Serializable

@Serializable
data class OrderSummary(
    val items: List<OrderItem>? = null,
    val totalAmount: String? = null,
    val totalAmountWithoutVat: String? = null
)
