package ai.ixsabex.text

/**
 * Rewrites text so that a speech synthesizer reads it as meant.
 */
fun interface SpeechTextNormalizer {
    fun normalize(text: String): String
}

/**
 * Rules for every language.
 */
object GeneralSpeechTextNormalizer {

    private val notSpoken = "\"'*_„“”«»"

    /**
     * Drops whitespace, quotes and markup characters at the start and end of the text; they are
     * not spoken.
     */
    fun stripStartEndTrailingCharacter(text: String): String = text.trim { it.isWhitespace() || it in notSpoken }
}
