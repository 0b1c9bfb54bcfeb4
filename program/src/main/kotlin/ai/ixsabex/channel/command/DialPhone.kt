package ai.ixsabex.channel.command

import kotlinx.serialization.Serializable

/**
 * Dial Phone Command
 *
 * @property phoneNumber The phone number to dial
 */
@Serializable
data class DialPhone(
    val phoneNumber: String
)
