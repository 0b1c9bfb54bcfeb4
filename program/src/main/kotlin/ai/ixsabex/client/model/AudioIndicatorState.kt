/*
 * Enumerates four audio indicator states: None, Playing, StartSpeaking and Speaking.
 */
package ai.ixsabex.client.model

enum class AudioIndicatorState {
    None, Playing, StartSpeaking, Speaking;
}
