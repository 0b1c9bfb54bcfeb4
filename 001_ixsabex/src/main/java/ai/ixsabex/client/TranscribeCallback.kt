/*
 * Launches handleTranscript on viewModelScope for each callback, so invoke returns without waiting
 * for the suspending work.
 */
package ai.ixsabex.client

import kotlinx.coroutines.launch

class TranscribeCallback(private val viewModel: ClientViewModel) : (String, Boolean) -> Unit {
    override fun invoke(transcript: String, isFinal: Boolean) {
        viewModel.viewModelScope.launch {
            viewModel.handleTranscript(transcript, isFinal)
        }
    }
}
