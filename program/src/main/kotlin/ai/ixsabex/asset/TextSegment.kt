package ai.ixsabex.asset

/**
 * One piece of a knowledge document's text, as it was split for search.
 */
data class TextSegment(val text: String)
