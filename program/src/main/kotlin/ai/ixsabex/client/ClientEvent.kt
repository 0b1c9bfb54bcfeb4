/*
 * Defines the closed set of client commands; because the interface is sealed, a when over
 * ClientEvent can be exhaustive without an else branch.
 */
package ai.ixsabex.client

sealed interface ClientEvent {
    data class UserInput(val input: String) : ClientEvent
    data class SetPersona(val ref: String, val avatarRef: String, val sendAsInput: Boolean) : ClientEvent
    data class Reset(val sendAsInput: Boolean) : ClientEvent
    data object Pause : ClientEvent
    data object Resume : ClientEvent
    data object BargeIn : ClientEvent
    data object SyncSettings : ClientEvent
}
