package ai.ixsabex.client.model

import kotlinx.serialization.Serializable

/**
 * The avatars and backgrounds the resource server holds; each avatar lists its image revisions,
 * the newest last.
 */
@Serializable
data class AvatarManifest(
    val avatars: List<Avatar>,
    val backgrounds: List<Background>
) {
    /**
     * Annotated separately, as nested classes need their own serializer.
     */
    @Serializable
    data class Avatar(val ref: String, val revisions: List<Int>)

    @Serializable
    data class Background(val ref: String)
}
