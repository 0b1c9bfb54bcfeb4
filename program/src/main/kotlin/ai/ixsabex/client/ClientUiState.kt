/*
 * A snapshot of everything the client screen shows: the visual item, modal and error, the message
 * list, the live transcript, the pause, loading and barge-in flags, and the connection and audio
 * indicator states. New snapshots are built with copy by the modify extensions and are stored
 * through a ClientUiStateHandler.
 */
package ai.ixsabex.client

import ai.ixsabex.channel.item.ErrorItem
import ai.ixsabex.channel.item.Modal
import ai.ixsabex.channel.item.VisualItem
import ai.ixsabex.client.model.AudioIndicatorState
import ai.ixsabex.client.model.ClientConnectionState
import ai.ixsabex.client.model.Message

data class ClientUiState(
    val visualItem: VisualItem?,
    val modal: Modal?,
    val error: ErrorItem?,

    val messages: List<Message>,
    val transcript: String?,
    val isPaused: Boolean,

    var isLoading: Boolean,

    val isBargeInActive: Boolean,
    val connectionState: ClientConnectionState,
    val audioIndicatorState: AudioIndicatorState,
) {
    /**
     * Returns true only for StartSpeaking or Speaking. Any other indicator state, such as None or
     * Playing, gives false.
     */
    fun isListening() =
        setOf(AudioIndicatorState.StartSpeaking, AudioIndicatorState.Speaking).contains(audioIndicatorState)

    companion object {
        // The starting state shows nothing, has no messages and is neither paused nor loading. It
        // begins as Connected with indicator None.
        val initial =
            ClientUiState(
                visualItem = null,
                modal = null,
                error = null,
                messages = emptyList(),
                transcript = null,
                isPaused = false,
                isLoading = false,
                isBargeInActive = false,
                connectionState = ClientConnectionState.Connected,
                audioIndicatorState = AudioIndicatorState.None
            )
    }
}
