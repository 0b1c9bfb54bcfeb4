package ai.ixsabex.pipeline.type

/**
 * The recognized intent of a turn with the recognizer's confidence.
 */
data class Intent(val name: String, val score: Double)
