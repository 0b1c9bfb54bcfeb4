/*
 * Turns each text frame from the pipeline socket into OutputItems for the handler, choosing the
 * item by a leading "#" tag; untagged text is reply content. Plain fragments are appended to
 * responseText under one uuid, and each fragment emits the whole text so far as an incomplete
 * StreamedTextItem. "#exit" emits that text as complete, followed by EndItem. The avatar from the
 * latest persona message is attached to these text items. clean() starts a new reply;
 * WebSocketClientChannel calls it at the start of each turn, and in streamed duplex mode "#exit"
 * also starts one.
 */
package ai.ixsabex.client.channel

import ai.ixsabex.channel.command.SessionEnd
import ai.ixsabex.channel.item.AudioEndItem
import ai.ixsabex.channel.item.BinaryAudioItem
import ai.ixsabex.channel.item.EndItem
import ai.ixsabex.channel.item.ErrorItem
import ai.ixsabex.channel.item.OutputItem
import ai.ixsabex.channel.item.PersonaItem
import ai.ixsabex.channel.item.SessionEndItem
import ai.ixsabex.channel.item.SpeechItemMessage
import ai.ixsabex.channel.item.StreamedTextItem
import ai.ixsabex.channel.item.TranscriptItem
import ai.ixsabex.client.Client
import ai.ixsabex.client.common.LoggerV3
import ai.ixsabex.client.common.OutputItemHandler
import ai.ixsabex.client.speech.DuplexMode
import ai.ixsabex.client.utils.Base64
import ai.ixsabex.common.sharedSerializer
import ai.ixsabex.type.newId
import ai.ixsabex.util.LoggerDelegate
import kotlinx.serialization.decodeFromString

class OutputItemParser(private val outputItemHandler: OutputItemHandler) {
    /**
     * Text of the current reply so far; cleared by clean() or, in streamed duplex mode, by
     * "#exit".
     */
    private var responseText = ""
    /**
     * Shared by every StreamedTextItem of one reply; changes only when a new reply starts.
     */
    private var uuid = newId()
    private val logger by LoggerDelegate()
    /**
     * Avatar ref from the last persona message; kept across replies, since clean() does not reset
     * it.
     */
    private var currentPersona: String? = null

    fun parse(message: String) {
        // Branches are tried top to bottom and the first match wins, so the catch-all "#" branch
        // must stay after the specific tags. Several tags match without their colon, e.g.
        // "#exit:turn.id=1" takes the exit branch.
        when {
            message.startsWith("#binary:") -> {
                val base64Data = message.substringAfter("#binary:")
                val binaryData = Base64.decodeFromBase64(base64Data)
                logger.info("$LOG_PREFIX Received base64 binary ${binaryData.size}")
                LoggerV3.output(
                    "$LOG_PREFIX Received base64 binary ${binaryData.size}"
                )
                outputItemHandler.onOutputItemReceived(BinaryAudioItem(binaryData))
            }

            message.startsWith("#speech-item") -> {
                val jsonString = message.substringAfter("#speech-item:")
                // Unlike the output-item branch, a decode failure here is not caught and reaches
                // the caller of parse.
                val speechItem = sharedSerializer.decodeFromString<SpeechItemMessage>(jsonString)
                val binaryData = Base64.decodeFromBase64(speechItem.bytes)
                logger.info("$LOG_PREFIX Received speech-item ${binaryData.size}")
                outputItemHandler.onOutputItemReceived(BinaryAudioItem(binaryData))
                // The last speech chunk emits its audio and then AudioEndItem.
                if (speechItem.isLast) {
                    outputItemHandler.onOutputItemReceived(AudioEndItem)
                }
            }

            message.startsWith("#persona:") -> {
                val parameters = message.parseParameters("#persona:", "name", "avatarRef")
                // Nothing is emitted without a name; a missing avatarRef sets currentPersona to
                // null.
                parameters["name"]?.let { personaName ->
                    val personaAvatar = parameters["avatarRef"]
                    this.currentPersona = personaAvatar
                    logger.info("$LOG_PREFIX Received persona: $personaName")
                    LoggerV3.output(
                        "Received persona: ${personaName}"
                    )
                    outputItemHandler.onOutputItemReceived(
                        PersonaItem(
                            name = personaName,
                            desc = personaName,
                            avatarRef = personaAvatar
                        )
                    )
                }
            }

            message.startsWith("#output-item:") -> {
                val jsonString = message.substringAfter("#output-item:")
                // A malformed item is logged and dropped, and parsing of later frames goes on.
                try {
                    val outputItem = sharedSerializer.decodeFromString<OutputItem>(jsonString)
                    outputItemHandler.onOutputItemReceived(outputItem)
                    logger.info("$LOG_PREFIX Received outputitem: $outputItem")
                } catch (e: Exception) {
                    logger.info("$LOG_PREFIX Error parsing output item: $e")
                    e.printStackTrace()
                }
            }

            message.startsWith("#audio-end") -> {
                logger.info("$LOG_PREFIX Received audio end")
                outputItemHandler.onOutputItemReceived(AudioEndItem)
            }

            message.startsWith("#error") -> {
                val parameters = message.parseParameters("#error:", "message")
                val errorMessage = parameters["message"] ?: "Cause unknown"
                logger.info("$LOG_PREFIX Received error: $errorMessage")
                LoggerV3.output(
                    "Received error: ${errorMessage}"
                )
                outputItemHandler.onOutputItemReceived(ErrorItem(errorMessage))
            }

            message.startsWith("#exit") -> {
                // The complete item is sent even when no text arrived, with an empty text.
                logger.info("$LOG_PREFIX Received full message: $responseText")
                outputItemHandler.onOutputItemReceived(
                    StreamedTextItem(
                        uuid = uuid,
                        text = responseText,
                        isComplete = true,
                        avatarRef = currentPersona
                    ))
                LoggerV3.network("Received full message: $responseText")
                LoggerV3.networkBig("Turn finished")
                logger.info("$LOG_PREFIX Turn finished")
                outputItemHandler.onOutputItemReceived(EndItem)
                // Only streamed duplex starts a new response here (text and uuid); otherwise the
                // text persists until clean() is called.
                if (isDuplexStreamed) {
                    responseText = ""
                    uuid = newId()
                }
            }

            message.startsWith("#sessionShouldEnd") -> {
                logger.info("$LOG_PREFIX Received session should end")
                LoggerV3.output(
                    "Received session should end"
                )
                outputItemHandler.onOutputItemReceived(SessionEndItem(SessionEnd()))
            }

            message.startsWith("#transcript") -> {
                // Transcripts are ignored unless duplex is enabled in Streamed mode.
                if (isDuplexStreamed) {
                    val parameters = message.parseParameters("#transcript:", "text")
                    parameters["text"]?.let { transcript ->
                        outputItemHandler.onOutputItemReceived(
                            TranscriptItem(transcript)
                        )
                    }
                }
            }

            // Unknown tags are logged only and never reach responseText.
            message.startsWith("#") -> {
                logger.info("$LOG_PREFIX Unsupported message received: ${message}")
                return
            }

            else -> {
                logger.info("$LOG_PREFIX Received text: ${message}")
                LoggerV3.output(
                    "Received text: ${message}"
                )
                // Fragments are joined with no separator, so spacing has to come from the server's
                // text.
                responseText += message
                // The whole fragment must end in "?", "!" or "." with no digit before it: "Hello."
                // gains a newline, "Version 2." and "3.5" do not.
                val isEndLine = END_LINE_REGEX.toRegex().matches(message)
                if (isEndLine) {
                    responseText += "\n"
                }
                outputItemHandler.onOutputItemReceived(
                    StreamedTextItem(
                        uuid = uuid,
                        text = responseText,
                        isComplete = false,
                        avatarRef = currentPersona
                    )
                )
            }
        }
    }

    /**
     * Resets the text and uuid only; currentPersona stays.
     */
    fun clean() {
        responseText = ""
        uuid = newId()
    }

    /**
     * Read on each use, so a config change affects the next message.
     */
    private val isDuplexStreamed: Boolean get() =
        Client.appConfig().duplexEnabled && Client.appConfig().duplexMode == DuplexMode.Streamed

    companion object {
        // Sentence-ending punctuation not preceded by a digit
        private const val END_LINE_REGEX = ".*(?<!\\d)[?!.]$"
        private const val LOG_PREFIX = CHANNEL_LOG_PREFIX
    }
}
