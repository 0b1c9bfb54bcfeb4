/*
 * Wraps a speech controller so that one transcription runs at a time and ends on a final result, a
 * stop call, a visual item or a silence timeout. transcribe resets the flags, swaps in a fresh
 * coroutine scope, launches a loop that polls every 50 ms, then starts the controller. The
 * controller returns results through onTranscribeResult, which forwards them, records whether they
 * are final and restarts the silence clock.
 */
package ai.ixsabex.client.speech

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

class SpeechRecognizer(private val controller: SpeechRecognizerController) : SpeechRecognizerControllerCallback {

    private var speechRecognizerScope = CoroutineScope(Job())
    /**
     * Seconds without results before the loop sends an empty final result; setSilenceLength
     * updates it here and in the controller.
     */
    private var silenceLengthSec = 30
    /**
     * Attention is requested only when the silence length is above this value, e.g. silence 30
     * asks at 5 s, while silence 5 never asks.
     */
    private val requestAttentionIntervalSec = 5
    private var isFinal = false
    private var isPaused = false
    private var isFirstWordDetected = false
    private var isAttentionRequested = false
    private var startTime  = Clock.System.now()

    var onResultCallback : (String, Boolean) -> Unit = { _, _ -> }
    private var onFirstWordDetectedCallback : (String) -> Unit = {  }

    /**
     * While false (the user may talk over the avatar), silence does not end the transcription.
     */
    var privileged = true

    init {
        // Registers this object so the controller's results reach onTranscribeResult.
        controller.callback = this
    }

    /**
     * Transcribes with no attention or first-word callbacks.
     */
    suspend fun transcribe(onSpeechRecognizerResult: (String, Boolean) -> Unit) =
        transcribe({}, {}, onSpeechRecognizerResult)

    /**
     * Stops the controller and transcribes anew, keeping the result callback.
     */
    suspend fun restartTranscribe() {
        stopTranscribe()
        transcribe(onResultCallback)
    }

    suspend fun transcribe(
        onRequestAttention: (Long) -> Unit,
        onFirstWordDetected: (String) -> Unit,
        onResult: (String, Boolean) -> Unit
    ) {
        // clear resets the callbacks to no-ops, so it must run before the new ones are assigned.
        clear()

        onResultCallback = onResult
        onFirstWordDetectedCallback = onFirstWordDetected

        // Cancelling the old Job stops the previous loop, so only one loop watches the shared
        // flags.
        speechRecognizerScope.coroutineContext.cancel()
        speechRecognizerScope = CoroutineScope(Job())

        // Watches for silence: finishes with an empty result after the silence length,
        // and asks for attention once before that.
        speechRecognizerScope.launch {
            startTime = Clock.System.now()
            while (!isFinal) {
                // startTime is not advanced while unprivileged, so that time counts once
                // privileged is true again.
                if (!isPaused && privileged) {
                    val duration = (Clock.System.now() - startTime).inWholeSeconds
                    if (duration >= silenceLengthSec) {
                        isFinal = true
                        controller.stopTranscribe()
                        onResultCallback("", true)
                    }
                    if (duration >= requestAttentionIntervalSec && !isAttentionRequested && silenceLengthSec > requestAttentionIntervalSec) {
                        onRequestAttention(duration)
                        isAttentionRequested = true
                    }
                }
                delay(50)
            }
        }

        controller.startTranscribe()
    }

    fun stopTranscribe() {
        isFinal = true
        controller.stopTranscribe()
    }

    fun pause() {
        isPaused = true
        controller.pause()
    }

    fun resume() {
        isPaused = false
        // Restarting the clock keeps paused time out of the silence count.
        startTime = Clock.System.now()
        controller.resume()
    }

    fun setSilenceLength(length: Int) {
        silenceLengthSec = length
        controller.setSilenceLength(length)
    }

    fun onVisualItemReceived() {
        // Ends the loop without sending the empty timeout result.
        isFinal = true
        controller.onVisualItemReceived()
    }

    private fun clear() {
        isFinal = false
        isPaused = false
        isFirstWordDetected = false
        isAttentionRequested = false
        onResultCallback = { _, _ -> }
        onFirstWordDetectedCallback = { }
    }

    override fun onTranscribeResult(transcript: String, isFinal: Boolean) {
        onResultCallback(transcript, isFinal)

        this.isFinal = isFinal
        // Every result, partial or final, restarts the silence clock.
        startTime = Clock.System.now()

        // Fires once per transcription, on the first partial result; an immediately final result
        // never fires it.
        if (!isFinal && !isFirstWordDetected) {
            isFirstWordDetected = true
            onFirstWordDetectedCallback(transcript)
        }
    }
}
