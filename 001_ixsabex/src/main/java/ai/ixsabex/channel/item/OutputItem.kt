/*
 * Sealed base for output items; JSON stores each subtype's serial name, such as "Error", under a
 * "type" key.
 */
package ai.ixsabex.channel.item

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("type")
sealed class OutputItem()
