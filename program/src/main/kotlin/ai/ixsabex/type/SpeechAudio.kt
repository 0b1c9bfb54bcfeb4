/*
 * Holds an audio clip with its type, hash and optional per-element lists, and serializes
 * everything into one text command line.
 */
package ai.ixsabex.type

import ai.ixsabex.audio.AudioFileType
import ai.ixsabex.util.base64Encoder

class SpeechAudio(
        val type: AudioFileType,
        val hash: String,
        val bytes: ByteArray,
        val elements: List<String>? = null,
        val elementType: ElementType? = null,
        val elementStartTimes: List<Int>? = null,
        val elementDurations: List<Int>? = null,
)
{
    enum class ElementType { Character, Phoneme, Viseme }

    /**
     * Fields become "&"-joined key=value pairs, and optional fields appear only when non-null.
     * Lists are comma-joined, so start times [0, 120] become "0,120". Bytes always come last,
     * base64-encoded.
     */
    val command = StringBuilder()
            .append("#speech-audio:")
            .append("type=$type")
            .append("&hash=$hash")
            .also { if (elements != null) it.append("&elements=${elements.joinToString(",")}") }
            .also { if (elementType != null) it.append("&elementType=$elementType") }
            .also { if (elementStartTimes != null) it.append("&elementStartTimes=${elementStartTimes.joinToString(",")}") }
            .also { if (elementDurations != null) it.append("&elementDurations=${elementDurations.joinToString(",")}") }
            .append("&bytes=${base64Encoder.encodeToString(bytes)}").toString()

    /**
     * The trailing newline ends the command so it can be written as one line.
     */
    val commandLineBytes = "$command\n".toByteArray()
}
