package ai.ixsabex.channel.item

import ai.ixsabex.channel.command.SessionEnd
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The engine ended the session; the client may ask for a rating.
 */
@Serializable
@SerialName("SessionEnd")
data class SessionEndItem(val content: SessionEnd = SessionEnd()) : Modal()
