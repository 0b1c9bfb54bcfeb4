package ai.ixsabex.channel.model

import ai.ixsabex.model.TtsConfig
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A persona the user can talk to; avatar names its avatar, e.g. "poppy". The voice stays on the
 * client and is not sent.
 */
@Serializable
data class Persona(
    val id: String,
    val name: String,
    val description: String = "",
    val gender: Gender = Gender.Female,
    val portrait: String? = null,
    val background: String? = null,
    val avatar: String,
    val module: String? = null,
    val color: String? = null,
    val hidden: Boolean = false,
    @Transient
    val ttsConfig: TtsConfig? = null
)

/**
 * Persona falls back to Female when no gender is given.
 */
@Serializable
enum class Gender { Female, Male, NonBinary }

/**
 * PersonaSelection falls back to Primary when no type is given.
 */
@Serializable
enum class PersonaType { Primary, Secondary }

/**
 * Size of a persona image; its lowercased name is in the file name.
 */
enum class ResourceSize { M, L }

/**
 * Orientation of a background image, as named in its file.
 */
enum class BackgroundOrientation(val raw: String) {
    /**
     * raw is the lowercase text in the image file name, so renaming a constant leaves file names
     * unchanged.
     */
    Portrait("portrait"),
    Landscape("landscape")
}
