package ai.ixsabex.audio

import ai.ixsabex.model.TtsConfig
import ai.ixsabex.util.Locale

/**
 * What to synthesize: the text, its language and the voice.
 */
data class TtsRequest(val text: String, val locale: Locale, val ttsConfig: TtsConfig)
