/*
 * Switches the speech recognizer between transcription and duplex modes as lifecycle events
 * arrive. Starting transcription makes the recognizer privileged. A later user input, with duplex
 * enabled, drops privilege and routes results to the callback.
 */
package ai.ixsabex.client.service

import ai.ixsabex.client.Client
import ai.ixsabex.client.ClientLifecycleEvent
import ai.ixsabex.client.speech.SpeechRecognizer

class DuplexRecognizerService(
    private val speechRecognizer: SpeechRecognizer,
    private val onSpeechRecognizerResult: (String, Boolean) -> (Unit)
) : ClientService() {
    
    /**
     * Read from the app config on first use and kept for the service's lifetime.
     */
    private val isDuplexEnabled by lazy { Client.appConfig().duplexEnabled }

    override suspend fun handleLifecycleEvent(lifecycleEvent: ClientLifecycleEvent) {
        when (lifecycleEvent) {
            ClientLifecycleEvent.OnStartTranscribe -> {
                speechRecognizer.restartTranscribe()
                speechRecognizer.privileged = true
            }

            ClientLifecycleEvent.OnUserInput -> {
                // Returning leaves privilege and the result callback unchanged when duplex is off.
                if (!isDuplexEnabled) return
                speechRecognizer.privileged = false
                speechRecognizer.onResultCallback = onSpeechRecognizerResult
            }

            else -> Unit
        }
    }
}
