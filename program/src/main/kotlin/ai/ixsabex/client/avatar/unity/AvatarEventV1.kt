package ai.ixsabex.client.avatar.unity

/**
 * Each event names a target object, a function on it and one string payload, so multi-value events
 * must pack their values into that string.
 */
sealed class AvatarEventV1 protected constructor(val nameObject: String, val functionName: String, val message: String = "") {
    // AudioManager functionName
    object PauseAudio : AvatarEventV1("AudioManager", "pauseAudio")
    object ResumeAudio : AvatarEventV1("AudioManager", "resumeAudio")
    object StopAudio : AvatarEventV1("AudioManager", "stopAudio")
    object SkipAudio : AvatarEventV1("AudioManager", "skipAudio")
    object AudioEnd : AvatarEventV1("AudioManager", "audioEnd")
    object TurnEnd : AvatarEventV1("AudioManager", "turnEnd")

    /**
     * Plays the specified audio.
     */
    data class PlayAudio(val base64: String) : AvatarEventV1("AudioManager", "playAudio", base64)
    /**
     * Carries the same payload as PlayAudio but calls receiveBinaryData, which is what the V1 API
     * actually sends for speech.
     */
    class ReceiveData(base64: String) : AvatarEventV1("AudioManager", "receiveBinaryData", base64)

    // SceneLoader functionName
    /**
     * Requests a technical report from Unity.
     */
    object RequestTechnicalReport : AvatarEventV1("SceneLoader", "requestTechnicalReport")

    /**
     * This is used to set the quality settings of the avatar.
     */
    data class SetQualityLevel(val qualityLevel: String) : AvatarEventV1("SceneLoader", "setQualityLevel", qualityLevel)
    /**
     * This is used to set the buffer duration of the avatar.
     */
    class SetBufferDuration(duration: String) : AvatarEventV1("AudioManager", "setBufferDuration", duration)

    // PersonaManager functionName

    /**
     * This is used to change the persona that it is shown in the avatar
     */
    data class SetPersona(val personaId: String, val withFirstContact: Boolean) : AvatarEventV1(
        "PersonaManager", "setPersona", "$personaId;$withFirstContact")

    /**
     * Changes the pose of the persona.
     */
    data class SetPose(val pose: String) : AvatarEventV1("PersonaManager", "setPose", pose)
}
