package ai.ixsabex.text

import ai.ixsabex.type.Token

private val wordWithSpaces = Regex("\\s*\\S+\\s*")

/**
 * Splits the text into tokens as a reply streams them: each word with the whitespace after it.
 */
fun String.toTokens(): List<Token> = wordWithSpaces.findAll(this).map { Token(it.value) }.toList()
