package ai.ixsabex.model

/**
 * Text-to-speech setting of a persona: the voice that speaks it.
 */
data class TtsConfig(val voice: String) {

    enum class Voice {
        George, Audrey, Gabriela;

        /**
         * The voice string is the constant's name, e.g. Audrey gives TtsConfig("Audrey"), so
         * renaming a constant changes the voice.
         */
        val config get() = TtsConfig(name)
    }
}
