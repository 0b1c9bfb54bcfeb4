/*
 * Defines the closed set of events a client can raise, grouped as user, avatar and tech events.
 * Objects carry no data, while data classes carry the payload each event needs. A derived flag
 * marks which kinds of event ask to cancel earlier work.
 */
package ai.ixsabex.client

import ai.ixsabex.channel.item.PersonaItem
import ai.ixsabex.channel.model.PersonaModule
import ai.ixsabex.channel.model.PersonaType

sealed interface ClientEvent {

    /**
     * Computed on each read from the event's type, so it is true for Reset and for any
     * SelectModule whatever its module, and false for all other events; a new event type gets
     * false unless added here.
     */
    val cancelPrevious : Boolean
        get() {
            return this is Reset
                    || this is SelectModule
        }

    // user events
    data object Reset : ClientEvent
    data object Skip : ClientEvent
    data object Pause : ClientEvent
    data object Resume : ClientEvent
    data object Undo : ClientEvent
    data object ChangePersona : ClientEvent
    data class UserInput(val input: String) : ClientEvent
    data class SelectModule(val module: PersonaModule) : ClientEvent
    data class SetPersona(val personaItem: PersonaItem, val personaType: PersonaType, val sendSelection: Boolean) : ClientEvent
    data class Home(val skipDisclaimer: Boolean) : ClientEvent
    data class SetMicDeniedState(val state: Boolean) : ClientEvent
    /**
     * base64Data is nullable, so this event can also be raised without any image data.
     */
    data class OnImagePicked(val base64Data: String?) : ClientEvent
    data class CameraGranted(val granted: Boolean) : ClientEvent
    data object AppKeyEntered : ClientEvent
    data object StartManualTranscribe : ClientEvent

    // avatar events
    data object SceneLoaded : ClientEvent
    data object PlayBeep : ClientEvent

    // tech events
    data object FetchAssets : ClientEvent
    data object UpdateAvatarQuality : ClientEvent
    data object SendTechnicalReport : ClientEvent
}
