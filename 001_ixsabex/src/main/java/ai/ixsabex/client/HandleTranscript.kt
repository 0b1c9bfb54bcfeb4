/*
 * Shows each non-command transcript on the current persona and passes final transcripts to
 * onUserInput.
 */
package ai.ixsabex.client

import ai.ixsabex.channel.model.Action
import ai.ixsabex.ext.isCommand

suspend fun ClientViewModel.handleTranscript(transcript: String, isFinal: Boolean) {
    if (!transcript.isCommand())
        model.updatePersonaWithAnimation(model.getCurrentPersona().copy(
            currentTranscript = transcript
        ))
    // A blank final transcript is sent as Action.Silence.text instead of empty input.
    if (isFinal)
        // Process final transcript
        onUserInput(transcript.ifBlank { Action.Silence.text })
}
