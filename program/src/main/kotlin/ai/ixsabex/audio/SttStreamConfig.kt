package ai.ixsabex.audio

import ai.ixsabex.util.Locale

/**
 * What a speech recognizer needs to know of an audio stream: its language and sample rate.
 */
data class SttStreamConfig(val locale: Locale, val sampleRate: Int)

/**
 * How speech recognition listens: SingleUtterance ends recognition after the first utterance.
 */
enum class SttMode {
    /**
     * The only mode, so recognition always ends after one utterance.
     */
    SingleUtterance
}

/**
 * Encoding of the audio sent to speech recognition.
 */
enum class AudioEncoding {
    /**
     * LINEAR16 is uncompressed 16-bit PCM, like the samples AudioFormat describes.
     */
    LINEAR16
}
