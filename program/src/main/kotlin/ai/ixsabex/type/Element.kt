package ai.ixsabex.type

/**
 * One item of the input stream of a pipeline: text tokens, binary audio blocks.
 */
interface Element

/**
 * A block of binary input, e.g. audio.
 */
class Binary(val bytes: ByteArray) : Element
