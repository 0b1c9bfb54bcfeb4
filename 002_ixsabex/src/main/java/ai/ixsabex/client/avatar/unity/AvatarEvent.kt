/*
 * Models each command the avatar player accepts as three strings: a target object name, a function
 * name and a payload. The events API passes these three fields unchanged to the controller's
 * sendMessage.
 */
package ai.ixsabex.client.avatar.unity

sealed class AvatarEvent(
    val nameObject: String,
    val functionName: String,
    val message: String = ""
) {
    data class PlayAudio(val base64: String) : AvatarEvent("AudioManager", "playAudio", base64)
    /**
     * Joins both values into one payload with a semicolon, so persona "abc" with first contact
     * true is sent as "abc;true".
     */
    data class SetPersona(val personaId: String, val withFirstContact: Boolean) :
        AvatarEvent("PersonaManager", "setPersona", "$personaId;$withFirstContact")
    data class SetQualityLevel(val qualityLevel: String) : AvatarEvent("SceneLoader", "setQualityLevel", qualityLevel)
    /**
     * Sends the base64 payload to receiveBinaryData on the same target. The events API uses this
     * class, not PlayAudio, when it sends audio.
     */
    class ReceiveData(base64: String) : AvatarEvent("AudioManager", "receiveBinaryData", base64 )
    /**
     * The object events that follow carry no payload, so they send the default empty message.
     */
    data object PauseAudio : AvatarEvent("AudioManager", "pauseAudio")
    data object ResumeAudio : AvatarEvent("AudioManager", "resumeAudio")
    data object SkipAudio : AvatarEvent("AudioManager", "skipAudio")
    data object StopAudio : AvatarEvent("AudioManager", "stopAudio")
    data object TurnEnd : AvatarEvent("AudioManager", "turnEnd")
    data object AudioEnd : AvatarEvent("AudioManager", "audioEnd")
    class SetBufferDuration(duration:String) : AvatarEvent("AudioManager", "setBufferDuration",duration)
}
