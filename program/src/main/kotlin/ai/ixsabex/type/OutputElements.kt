package ai.ixsabex.type

import ai.ixsabex.Textual
import ai.ixsabex.channel.item.OutputItem
import java.util.UUID

/**
 * An output item (visual, modal …) of a turn.
 */
data class OutputItemElement(override val sessionId: UUID, override val turnId: UUID?, val item: OutputItem) : OutputElement

/**
 * Reply audio as the client receives it after "#speech-item:".
 */
data class SpeechItemElement(override val sessionId: UUID, override val turnId: UUID?, val item: SpeechItem) : OutputElement

/**
 * Synthesized speech of a turn with its timing data.
 */
data class SpeechElement(override val sessionId: UUID, override val turnId: UUID?, val audio: SpeechAudio) : OutputElement

/**
 * An error of a session, told to the client as text.
 */
data class OutputError(override val sessionId: UUID, override val turnId: UUID?, override val text: String) : OutputElement, Textual
