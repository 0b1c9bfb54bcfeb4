/*
 * Converts message names received from the avatar player into enum constants and logs each match.
 */
package ai.ixsabex.client.avatar.unity

import ai.ixsabex.client.diagnostics.LoggerV3

enum class AvatarMessage {
    AudioStarted,
    TurnEnded,
    AudioEnded,
    SceneLoaded,
    AvatarLoaded;

    companion object {
        fun fromString(value: String): AvatarMessage {
            // Only the first character is upper-cased, so "turnEnded" matches TurnEnded. valueOf
            // throws IllegalArgumentException for any other name.
            val constantName = value.replaceFirstChar { it.uppercase() }
            return valueOf(constantName).also {
                LoggerV3.arc("Received message => $it")
            }
        }
    }
}
