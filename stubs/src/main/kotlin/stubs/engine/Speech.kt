/*
 * Part of the engine stand-in: the speech it sends with a reply when the client asks for audio.
 */
package stubs.engine

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * Speech made from a reply's text, as 16-bit signed little-endian mono PCM: a 120 ms tone for each
 * syllable (a group of vowels), pitched by the syllable's first letter, and 60 ms of silence after
 * each word.
 */
object Speech {

    /** The block that ends a WAV clip. */
    val AUDIO_END = byteArrayOf(69, 79, 66, 46)

    /** The speech of each word of the text, in order. */
    fun words(text: String, sampleRate: Int): List<ByteArray> =
        text.split(' ').filter(String::isNotBlank).map { word ->
            val syllables = Regex("[aeiouy]+", RegexOption.IGNORE_CASE).findAll(word).map { it.value }.toList()
            pcm(syllables.ifEmpty { listOf(word) }.flatMap { syllable ->
                val pitch = 200 + 20 * (syllable.lowercase().first().code % 16)
                List(sampleRate * 120 / 1000) { (8000 * sin(2 * PI * pitch * it / sampleRate)).toInt() }
            } + List(sampleRate * 60 / 1000) { 0 })
        }

    /** The 44-byte header of a WAV clip holding [dataSize] bytes of this speech. */
    fun wavHeader(dataSize: Int, sampleRate: Int): ByteArray =
        ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(sampleRate).putInt(sampleRate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(dataSize)
            .array()

    /** Whether every sample of the PCM is close to zero. */
    fun isSilent(bytes: ByteArray): Boolean =
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().let { samples ->
            (0 until samples.limit()).all { abs(samples[it].toInt()) < 256 }
        }

    private fun pcm(samples: List<Int>): ByteArray =
        ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
            .apply { samples.forEach { putShort(it.toShort()) } }
            .array()
}
