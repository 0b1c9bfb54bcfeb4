/*
 * Declares control of a transcribing speech recognizer; only starting transcription suspends, and
 * the callback can be replaced.
 */
package ai.ixsabex.client.speech

interface SpeechRecognizerController {
    var callback: SpeechRecognizerControllerCallback
    suspend fun startTranscribe()
    fun stopTranscribe()
    fun pause()
    fun resume()
    fun setSilenceLength(length: Int)
    fun onVisualItemReceived()
}
