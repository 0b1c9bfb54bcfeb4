/*
 * Holds one chat message for the client, built from user input or from a VisualItem. Both
 * secondary constructors create a fresh uuid and a random id, and they remove newlines from the
 * text. The rating flags and the search indexes can be changed later; the other fields are fixed
 * at creation.
 */
package ai.ixsabex.client.model

import ai.ixsabex.channel.item.VisualItem
import ai.ixsabex.ext.formatShort
import ai.ixsabex.ext.getNow
import ai.ixsabex.type.newId
import kotlinx.datetime.LocalDateTime
import java.util.UUID
import kotlin.math.absoluteValue

data class Message(
    val uuid: UUID,
    val id: Int,
    val isUser: Boolean,
    val personaId: String?,
    val name: String?,
    val text: String,
    val image: String?,
    val showRatingUI: Boolean = false,
    var thumbsUpActive: Boolean = false,
    var thumbsDownActive: Boolean = false,
    val turnId: String = "unknown",
    val nodeId: String? = null,
    var searchedIndexes: List<Int>? = null,
    val created: LocalDateTime = LocalDateTime.getNow()
){
    /**
     * This constructor makes a user message by default, named "You" with an empty personaId. The
     * text "a\nb" is stored as "ab", with no space put in its place.
     */
    constructor(
        uuid: UUID = newId(),
        isUser: Boolean = true,
        text: String,
        personaId: String? = "",
        name: String? = "You",
        image: String? = null
    ) : this(
        uuid = uuid,
        id = (0..99999999).random().absoluteValue,
        isUser = isUser,
        personaId = personaId,
        name = name,
        text = text.replace("\n", ""),
        image = image
    )

    /**
     * A null VisualItem text becomes an empty string, and the message is always marked as not from
     * the user.
     */
    constructor(
        visualItem: VisualItem
    ) : this(
        uuid = newId(),
        id = (0..99999999).random().absoluteValue,
        isUser = false,
        personaId = visualItem.personaId,
        name = visualItem.name,
        text = (visualItem.text ?: "").replace("\n", ""),
        image = visualItem.image
    )

    /**
     * Recomputed from created on each read.
     */
    val createdFormatted
        get() = created.formatShort
}
