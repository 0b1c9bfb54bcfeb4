/*
 * Marker strings and an end-marker byte sequence shared across the pipeline.
 */
package ai.ixsabex.pipeline

// special tokens
const val TRANSCRIPT = "#transcript"
const val SILENCE = "#silence"
const val SESSION_END = "#sessionShouldEnd"

val AUDIO_END = listOf<Byte>(69, 79, 66, 46).toByteArray()
