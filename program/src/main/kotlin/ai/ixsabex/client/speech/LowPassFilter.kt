package ai.ixsabex.client.speech

/**
 * A one-pole low-pass filter over 16-bit little-endian PCM; it keeps its state from one buffer to
 * the next.
 */
class LowPassFilter(private val alpha: Double = 0.5) {
    private var last = 0.0

    fun applyLowPass(bytes: ByteArray): ByteArray {
        val out = bytes.copyOf()
        // An odd trailing byte is copied through unfiltered.
        for (i in 0 until bytes.size - 1 step 2) {
            val sample = (bytes[i].toInt() and 0xff) or (bytes[i + 1].toInt() shl 8)
            // With alpha 0.5 and last at 0, a sample of 1000 gives 500.
            last += alpha * (sample - last)
            val filtered = last.toInt()
            out[i] = filtered.toByte()
            out[i + 1] = (filtered shr 8).toByte()
        }
        return out
    }
}
