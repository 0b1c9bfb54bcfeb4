/*
 * Declares the controls for a speech transcription session: starting and stopping it, pausing and
 * resuming it, and setting the silence length.
 */
package ai.ixsabex.client.speech

interface SpeechRecognizerController {

    /**
     * Starts transcribing process.
     */
    suspend fun startTranscribe()

    /**
     * Stops transcribing process.
     */
    fun stopTranscribe()

    fun pause()

    fun resume()

    fun setSilenceLength(length: Int)

    fun onVisualItemReceived()

}
