/*
 * Each function returns a copy of ClientUiState with the fields set for one client event, so any
 * of them can be passed as the transform to updateUiState.
 */
package ai.ixsabex.client

import ai.ixsabex.client.model.AudioIndicatorState
import ai.ixsabex.client.model.Message
import ai.ixsabex.ext.isCommand

fun ClientUiState.setProcessUserInputState(input: String): ClientUiState {
    val messages = when {
        // Input that isCommand accepts is kept out of the message history. Any other input is
        // added to the end as a new Message.
        input.isCommand() -> this.messages
        else -> this.messages.plus(Message(text = input))
    }

    // Clears the visual item, modal, transcript, pause and barge-in, and sets the indicator to
    // Playing. The error field is left unchanged.
    return this.copy(
        visualItem = null,
        modal = null,
        messages = messages,
        transcript = null,
        isPaused = false,
        isBargeInActive = false,
        audioIndicatorState = AudioIndicatorState.Playing
    )
}

/**
 * Unlike the input transition, this one also clears error, while messages and barge-in stay as
 * they are.
 */
fun ClientUiState.setResetState(): ClientUiState {
    return this.copy(
        visualItem = null,
        modal = null,
        error = null,
        transcript = null,
        isPaused = false,
        audioIndicatorState = AudioIndicatorState.Playing
    )
}

/**
 * Sets barge-in and StartSpeaking together, so isListening returns true afterward.
 */
fun ClientUiState.setBargeInActiveState(): ClientUiState {
    return this.copy(
        isBargeInActive = true,
        audioIndicatorState = AudioIndicatorState.StartSpeaking
    )
}

fun ClientUiState.setStartTranscribeState(): ClientUiState {
    return this.copy(
        audioIndicatorState = AudioIndicatorState.StartSpeaking
    )
}

/**
 * Stores the latest transcript text and sets the indicator to Speaking.
 */
fun ClientUiState.setActiveTranscribeState(transcript: String): ClientUiState {
    return this.copy(
        transcript = transcript,
        audioIndicatorState = AudioIndicatorState.Speaking
    )
}

fun ClientUiState.setPausedState(isPaused: Boolean): ClientUiState {
    return this.copy(isPaused = isPaused)
}
