package ai.ixsabex.type

import ai.ixsabex.Textual

/**
 * A whole piece of text, e.g. a turn's transcript as a recognizer gives it, or one sentence of a
 * reply.
 */
data class Text(override val text: String) : Element, Textual
