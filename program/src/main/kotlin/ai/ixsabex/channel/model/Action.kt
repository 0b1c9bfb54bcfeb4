/*
 * Defines the hash-prefixed text commands a chat message can carry, each derived from its enum
 * constant's name.
 */
package ai.ixsabex.channel.model

/** Text-message action triggers ('#setPersona', '#silence', ...). */
enum class Action {
    Intro,
    SetPersona,
    Persona,
    Silence,
    Feedback,
    Sos,
    GrowthContent,
    MicGranted,
    MicDenied,
    CameraGranted,
    CameraDenied,
    SpeechProcessingError,
    Undo,
    PicSent,
    PicNotSent;

    /**
     * The first letter is lowercased and '#' is prepended; for example, SetPersona gives
     * "#setPersona" and Sos gives "#sos".
     */
    val text: String
        get() = "#${name.replaceFirstChar { it.lowercase() }}"

    companion object {
        fun buildSetPersonaFromAvatarRef(avatarRef: String): String =
            "${Persona.text}:$avatarRef"
    }
}
