/*
 * Defines a closed set of outgoing commands, each fixing a target object name, a function name and
 * a string payload, which line up with the parameters of UnityPlayerController.sendMessage.
 */
package ai.ixsabex.client.avatar.unity

import ai.ixsabex.client.avatar.AvatarPose

/**
 * The payload defaults to empty for commands that carry none.
 */
sealed class UnityEvent(val nameObject: String, val functionName: String, val message: String = "") {
    data class AudioQueueUpdated(val count: Int) : UnityEvent("AudioManager", "audioQueueUpdated", "$count")
    /**
     * Both values are joined with a semicolon, so persona "p1" with first contact gives "p1;true".
     */
    data class SetPersona(val personaId: String, val withFirstContact: Boolean) : UnityEvent("PersonaManager", "setPersona", "$personaId;$withFirstContact")
    data object ShowPersona : UnityEvent("PersonaManager", "showPersona")
    data object HidePersona : UnityEvent("PersonaManager", "hidePersona")
    data class PlayAudio(val base64: String) : UnityEvent("AudioManager", "playAudio", base64)
    data object StopAudio : UnityEvent("AudioManager", "stopAudio")
    data object PauseAudio : UnityEvent("AudioManager", "pauseAudio")
    data object ResumeAudio : UnityEvent("AudioManager", "resumeAudio")
    data object PlayBeep : UnityEvent("AudioManager", "playBeep")
    data object FetchAssets : UnityEvent("AssetsManager", "fetchAssets")
    data class SetPose(val avatarPose: AvatarPose) : UnityEvent("SceneManager", "setPose", avatarPose.name)
    data class SetQualityLevel(val qualityLevel: String) : UnityEvent("SceneLoader", "setQualityLevel", qualityLevel)
}
