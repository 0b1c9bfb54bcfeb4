/*
 * Part of the engine stand-in: one client connection and its turns.
 */
package stubs.engine

import java.util.Base64
import java.util.UUID

/**
 * Answers each text the client sends with the engine's line protocol: the transcript command,
 * the reply as tokens, the reply's speech when [outputMedia] asks for it, and "#exit" with the
 * turn, session and user ids last. Upstream audio is counted until a silent block, and then
 * answered as a turn. Binary frames go through [sendBytes]; without it they go as "#binary:" text.
 */
class Conversation(
    val key: String,
    deviceId: String?,
    private val outputMedia: String? = null,
    private val outputSampleRate: Int? = null,
    private val sendBytes: ((ByteArray) -> Unit)? = null,
    private val send: (String) -> Unit
) {

    val sessionId: UUID = UUID.randomUUID()
    val userId: UUID = UUID.nameUUIDFromBytes((deviceId ?: sessionId.toString()).toByteArray())
    private var heard = 0

    fun onText(text: String) = text.trim().let { turn(it, reply(it)) }

    fun onBytes(bytes: ByteArray) {
        if (!Speech.isSilent(bytes)) {
            heard += bytes.size
        } else if (heard > 0) {
            val size = heard
            heard = 0
            turn("($size bytes of audio)", "You have sent $size bytes of audio.")
        }
    }

    private fun turn(transcript: String, reply: String) {
        val turnId = UUID.randomUUID()
        send("#transcript:text=$transcript")
        reply.split(' ').let { words ->
            words.forEachIndexed { i, word -> send(if (i < words.lastIndex) "$word " else word) }
        }
        speak(reply)
        send("#exit:turn.id=$turnId&session.id=$sessionId&user.id=$userId")
    }

    /**
     * "pcm" sends each word's PCM as a "#binary:" line, "a2x" as "#speech-item:" JSON with the
     * bytes in base64, and "wav" one WAV clip in binary frames: the header with the first word,
     * the other words, then the AUDIO_END block.
     */
    private fun speak(reply: String) {
        val sampleRate = outputSampleRate ?: 16000
        val words = Speech.words(reply, sampleRate)
        val base64 = Base64.getEncoder()
        when (outputMedia) {
            "pcm" -> words.forEach { send("#binary:${base64.encodeToString(it)}") }
            "a2x" -> words.forEachIndexed { i, it ->
                send("#speech-item:{\"bytes\":\"${base64.encodeToString(it)}\",\"isLast\":${i == words.lastIndex}}")
            }
            "wav" -> (listOf(Speech.wavHeader(words.sumOf { it.size }, sampleRate) + words.first()) + words.drop(1) + listOf(Speech.AUDIO_END))
                .forEach { sendBytes?.invoke(it) ?: send("#binary:${base64.encodeToString(it)}") }
        }
    }

    /**
     * A command such as "#intro" is acknowledged by its name; other text is repeated back with
     * its word count.
     */
    private fun reply(input: String): String =
        if (input.startsWith("#")) {
            "Command ${input.removePrefix("#").substringBefore(':')} received at $key."
        } else {
            val words = input.split(Regex("\\s+")).count { it.any(Char::isLetterOrDigit) }
            "You have said $words word${if (words == 1) "" else "s"}: $input" + if (input.last() in ".?!") "" else "."
        }
}
