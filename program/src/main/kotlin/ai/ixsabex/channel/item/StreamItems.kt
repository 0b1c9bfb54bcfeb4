package ai.ixsabex.channel.item

import ai.ixsabex.type.IDSerializer
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A piece of the reply's audio.
 */
@Serializable
@SerialName("BinaryAudio")
class BinaryAudioItem(val bytes: ByteArray) : OutputItem()

/**
 * No more audio comes for this reply.
 */
@Serializable
@SerialName("AudioEnd")
data object AudioEndItem : OutputItem()

/**
 * The turn is over.
 */
@Serializable
@SerialName("End")
data object EndItem : OutputItem()

/**
 * The reply's text so far; items of one reply share the uuid, and the last is complete.
 */
@Serializable
@SerialName("StreamedText")
data class StreamedTextItem(
    @Serializable(with = IDSerializer::class)
    val uuid: UUID,
    val text: String,
    val isComplete: Boolean,
    val avatarRef: String?
) : OutputItem()

/**
 * What the engine heard the user say.
 */
@Serializable
@SerialName("Transcript")
data class TranscriptItem(val text: String) : OutputItem()

/**
 * A "#speech-item:" message: base64 audio, and whether it is the reply's last.
 */
@Serializable
data class SpeechItemMessage(val bytes: String, val isLast: Boolean = false)
