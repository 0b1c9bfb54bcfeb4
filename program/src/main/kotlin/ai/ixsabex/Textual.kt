package ai.ixsabex

/**
 * An element that carries text: typed or recognized input, reply tokens, sentences.
 */
interface Textual {
    /**
     * Kept to this single property, so any text-bearing element can be handled the same way.
     */
    val text: String
}
