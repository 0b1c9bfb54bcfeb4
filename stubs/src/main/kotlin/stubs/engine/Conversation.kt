/*
 * Part of the engine stand-in: one client connection and its turns.
 */
package stubs.engine

import java.util.UUID

/**
 * Answers each text the client sends with the engine's line protocol: the transcript command,
 * the reply as tokens, and "#exit" with the turn, session and user ids last.
 */
class Conversation(val key: String, deviceId: String?, private val send: (String) -> Unit) {

    val sessionId: UUID = UUID.randomUUID()
    val userId: UUID = UUID.nameUUIDFromBytes((deviceId ?: sessionId.toString()).toByteArray())

    fun onText(text: String) {
        val turnId = UUID.randomUUID()
        val input = text.trim()
        send("#transcript:text=$input")
        reply(input).split(' ').let { words ->
            words.forEachIndexed { i, word -> send(if (i < words.lastIndex) "$word " else word) }
        }
        send("#exit:turn.id=$turnId&session.id=$sessionId&user.id=$userId")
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
