package ai.ixsabex.channel.item

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A titled set of tiles the user chooses from.
 */
@Serializable
@SerialName("Actions")
data class ActionsItem(val content: Content = Content()) : Modal() {

    /**
     * Tiles stay raw JSON, so decoding does not check their shape.
     */
    @Serializable
    data class Content(val title: String = "", val tiles: List<JsonElement> = emptyList())
}
