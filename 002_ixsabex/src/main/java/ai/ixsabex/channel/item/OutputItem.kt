/*
 * Sealed root for output items, serialized polymorphically to JSON.
 */
package ai.ixsabex.channel.item

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * A JSON "type" field selects which subclass each object decodes to.
 */
@Serializable
@JsonClassDiscriminator("type")
sealed class OutputItem
