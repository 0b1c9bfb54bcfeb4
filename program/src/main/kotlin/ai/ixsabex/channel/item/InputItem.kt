package ai.ixsabex.channel.item

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Asks the user for a value named name, typed in when textInput is set.
 */
@Serializable
@SerialName("Input")
data class InputItem(val name: String = "", val textInput: Boolean = false) : Modal()
