package ai.ixsabex.client.io

import ai.ixsabex.client.Client
import com.google.api.gax.rpc.ResponseObserver
import com.google.api.gax.rpc.StreamController
import com.google.cloud.speech.v1.RecognitionConfig
import com.google.cloud.speech.v1.SpeechClient
import com.google.cloud.speech.v1.StreamingRecognitionConfig
import com.google.cloud.speech.v1.StreamingRecognizeRequest
import com.google.cloud.speech.v1.StreamingRecognizeResponse
import com.google.protobuf.ByteString
import java.io.Closeable

/**
 * Receives what the recognizer hears; canTranscribe tells whether the client takes speech now.
 */
interface ClientSpeechHandler {
    fun canTranscribe(): Boolean
    fun onStart()
    /**
     * Called for interim and final results alike. It is also called with "." as final when no
     * speech came in time.
     */
    fun onResult(transcript: String, isFinal: Boolean)
    fun onComplete()
    fun onError(e: Throwable)
}

/**
 * Streams microphone audio to Cloud Speech-to-Text and reports transcripts to the handler. The
 * SpeechClient lives as long as the recognizer and is released by close.
 */
class ClientSpeechRecognizer(
    private val microphone: Microphone,
    private val handler: ClientSpeechHandler
) : Closeable {

    /**
     * Each response is forwarded to the handler and to the callback, which recognize uses to track
     * its own state. The end of the stream, complete or failed, comes to the callback as an empty
     * final transcript.
     */
    inner class Observer(
        private val callback: (String, Boolean) -> Unit
    ) : ResponseObserver<StreamingRecognizeResponse> {
        override fun onStart(controller: StreamController) {
            handler.onStart()
        }

        override fun onComplete() {
            handler.onComplete()
            callback("", true)
        }

        override fun onError(t: Throwable) {
            handler.onError(t)
            callback("", true)
        }

        override fun onResponse(response: StreamingRecognizeResponse) {
            response.resultsList.forEach { result ->
                result.alternativesList.first().also {
                    handler.onResult(it.transcript, result.isFinal)
                    callback(it.transcript, result.isFinal)
                }
            }
        }
    }

    /**
     * SpeechClient.create uses the default credentials and settings when the recognizer is
     * constructed.
     */
    private val speechClient = SpeechClient.create()

    /**
     * Blocks until a final transcript arrives, the stream ends ("") or the timeout passes without
     * any speech ("."), then returns that transcript.
     */
    fun recognize(languageCode: String = "en-US", speechTimeout: Long = 10000): String {
        var transcript: String? = null
        var speechDetected = false
        // The callback runs on the client's response thread while the microphone loop below reads
        // these flags.
        val clientStream = speechClient.streamingRecognizeCallable().splitCall(Observer { text, isFinal ->
            speechDetected = true
            // Only the first final transcript is kept. The empty one sent when the stream ends
            // counts too, so after an error recognize returns "".
            if (isFinal && transcript == null)
                transcript = text
        })
        // The first request carries only the config, and audio follows in later requests. Interim
        // results are on, so the handler sees partial transcripts. The sample rate comes from the
        // microphone format.
        clientStream.send(StreamingRecognizeRequest.newBuilder().setStreamingConfig(
            StreamingRecognitionConfig.newBuilder()
                .setConfig(
                    RecognitionConfig.newBuilder()
                        .setEncoding(RecognitionConfig.AudioEncoding.LINEAR16)
                        .setSampleRateHertz(microphone.audioFormat.sampleRate.toInt())
                        .setLanguageCode(languageCode)
                        .setEnableAutomaticPunctuation(true)
                        .build()
                )
                .setInterimResults(true)
                .build()
        ).build())
        // The timeout is measured from when the config request is sent, and is checked only when a
        // microphone buffer arrives.
        val startTime = System.currentTimeMillis()
        // Each buffer is copied down to bytesRead so stale bytes past the read are not sent; the
        // loop stops once a transcript is set.
        microphone.process { buffer, bytesRead ->
            val bytes = buffer.copyOf(bytesRead)
            val audioBytes = ByteString.copyFrom(bytes)
            clientStream.send(StreamingRecognizeRequest.newBuilder().setAudioContent(audioBytes).build())
            // no speech within the timeout: finish with a placeholder transcript
            if (!speechDetected && startTime + speechTimeout < System.currentTimeMillis()) {
                transcript = "."
                // The handler gets the placeholder as a final result, so it sees the same
                // transcript recognize returns.
                handler.onResult(transcript!!, true)
            }
            // Returning true stops the microphone loop, which then closes the line.
            transcript != null
        }
        // Ends the request stream. recognize does not wait for the server to complete.
        clientStream.closeSend()

        // Non-null here because processing stops only after a transcript was set.
        return transcript!!
    }

    /**
     * Recognizes one utterance after another while the handler can transcribe, and waits while it
     * cannot. An exit phrase ends the loop.
     */
    fun process() {
        while (true) {
            if (!handler.canTranscribe()) {
                // canTranscribe is polled every 100 ms while it is false.
                Thread.sleep(100)
            } else if (Client.exitPattern.matches(recognize())) {
                break
            }
        }
    }

    override fun close() {
        speechClient.close()
    }
}
