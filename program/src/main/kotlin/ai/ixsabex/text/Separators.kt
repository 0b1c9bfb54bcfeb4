package ai.ixsabex.text

/**
 * Characters that end a sentence.
 */
val sentenceSeparators = listOf('.', '!', '?')

/**
 * Characters that end a text segment: a sentence, or a clause that can be spoken on its own.
 */
val segmentSeparators = sentenceSeparators + ';'

/**
 * Endings of an input token that close the user's turn: a finished sentence.
 */
fun getTranscriptSeparators() = listOf(".", "!", "?")
