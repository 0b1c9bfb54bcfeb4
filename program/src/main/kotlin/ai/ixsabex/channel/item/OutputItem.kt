/*
 * Serializable sealed root for output items, told apart in JSON by a "type" field.
 */
package ai.ixsabex.channel.item

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("type")
sealed class OutputItem
