package ai.ixsabex.channel.command

import kotlinx.serialization.Serializable

/**
 * How the engine ended a session.
 */
@Serializable
data class SessionEnd(val hasRating: Boolean = false)
