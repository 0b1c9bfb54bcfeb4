package ai.ixsabex.client.speech

/**
 * Receives transcription results, both interim and final.
 */
interface SpeechRecognizerControllerCallback {

    /**
     *  @param transcript result of the transcription
     *  @param isFinal whether the result is final
     */
    fun onTranscribeResult(transcript: String, isFinal: Boolean)
}
