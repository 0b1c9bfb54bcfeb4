package ai.ixsabex.audio

/**
 * PCM format of speech audio; samples are 16-bit.
 */
data class AudioFormat(
    val sampleRate: Int = 16000,
    val channels: Int = 1,
    val signed: Boolean = true,
    val bigEndian: Boolean = false
)
