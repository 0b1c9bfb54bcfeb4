/*
 * Serializable profile setting; showGenderSelection defaults to true when omitted.
 */
package ai.ixsabex.channel.command

import kotlinx.serialization.Serializable

@Serializable
data class UserProfileData(
    val showGenderSelection: Boolean = true
)
