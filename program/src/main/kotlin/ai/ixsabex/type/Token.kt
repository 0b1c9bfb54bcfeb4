package ai.ixsabex.type

import ai.ixsabex.Textual

/**
 * A piece of a text stream as it arrives: a typed line, a recognized word, a reply token with its
 * trailing space. Tokens starting with "#" are commands.
 */
open class Token(override val text: String) : Element, Textual {

    override fun toString() = "${this::class.simpleName}(text=$text)"
}

/**
 * Filler text sent while the reply is late (latency masking); it is never split into segments.
 */
class MaskingText(text: String) : Token(text)
