/*
 * Implements the events API by logging each outgoing command and then turning it into an
 * AvatarEvent. That event's target, function and payload go to the controller's sendMessage. Every
 * public method makes one log call followed by one send. The class keeps no state of its own
 * between calls, so calls may come in any order.
 */
package ai.ixsabex.client.avatar.unity

import ai.ixsabex.client.avatar.AvatarEventsApi
import ai.ixsabex.client.avatar.AvatarPlayerController
import ai.ixsabex.client.avatar.AvatarQualityLevel
import ai.ixsabex.client.diagnostics.LoggerV3

class AvatarEventsApiImpl(
    private val controller: AvatarPlayerController
) : AvatarEventsApi {

    override fun playAudio(base64: String) {
        // The kilobyte figure and the string length appear only in the log line. Neither one
        // changes what is sent.
        with(getSizeInKilobytesFromBase64(base64)) {
            LoggerV3.arc("Sending => playAudio - size: ${this}kb length: ${base64.length}")
        }
        // Audio goes out as a ReceiveData event aimed at receiveBinaryData. It is not sent as a
        // PlayAudio event.
        emitEvent(AvatarEvent.ReceiveData(base64))
    }

    override fun pauseAudio() {
        LoggerV3.arc("Sending => pauseAudio")
        emitEvent(AvatarEvent.PauseAudio)
    }

    override fun stopAudio() {
        LoggerV3.arc("Sending => stopAudio")
        emitEvent(AvatarEvent.StopAudio)
    }

    override fun resumeAudio() {
        LoggerV3.arc("Sending => resumeAudio")
        emitEvent(AvatarEvent.ResumeAudio)
    }

    override fun skipAudio() {
        LoggerV3.arc("Sending => skipAudio")
        emitEvent(AvatarEvent.SkipAudio)
    }

    override fun setPersona(personaId: String, withFirstContact: Boolean) {
        LoggerV3.arc("Sending => setPersona: $personaId $withFirstContact")
        emitEvent(AvatarEvent.SetPersona(personaId, withFirstContact))
    }

    override fun turnEnd() {
        LoggerV3.arc("Sending => turnEnd")
        emitEvent(AvatarEvent.TurnEnd)
    }

    override fun setQuality(avatarQualityLevel: AvatarQualityLevel) {
        LoggerV3.arc("Sending => setQuality ${avatarQualityLevel.name} (${avatarQualityLevel.level})")
        // The payload is the numeric level converted to text. The enum name appears only in the
        // log.
        emitEvent(AvatarEvent.SetQualityLevel(avatarQualityLevel.level.toString()))
    }

    override fun setBufferDuration(duration: String) {
        LoggerV3.arc("Sending => setBufferDuration ${duration}")
        // The duration string is forwarded unchanged, with no parsing or range check here.
        emitEvent(AvatarEvent.SetBufferDuration(duration))
    }

    override fun audioEnd() {
        LoggerV3.arc("Sending => audioEnd")
        emitEvent(AvatarEvent.AudioEnd)
    }

    /**
     * This is the single place where an event is unpacked into the controller's three-argument
     * sendMessage call.
     */
    private fun emitEvent(event: AvatarEvent){
        controller.sendMessage(event.nameObject, event.functionName, event.message)
    }

}
