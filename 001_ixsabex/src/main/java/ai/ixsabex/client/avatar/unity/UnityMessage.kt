package ai.ixsabex.client.avatar.unity

import ai.ixsabex.client.diagnostics.LoggerV3

enum class UnityMessage {
    AudioStarted,
    AudioEnded,
    SceneLoaded,
    AvatarLoaded,
    AssetsFetchRequired,
    AssetsFetchFinished,
    AssetsFetchFailed;

    companion object
    {
        // Only the first letter is uppercased, so "audioStarted" maps to AudioStarted; an unknown
        // name gives null.
        infix fun fromString(value: String) = entries.firstOrNull { it.name == value.replaceFirstChar { it.uppercase() } }?.also {
            LoggerV3.arc("Received message => $it")
        }
    }
}
