package ai.ixsabex.text

import java.text.Normalizer

private val wordBoundary = Regex("([\\p{Ll}\\d])(\\p{Lu})")
private val spaces = Regex("\\s+")
private val marks = Regex("\\p{M}+")
private val nonAscii = Regex("[^\\x00-\\x7F]")

/**
 * [length] characters picked at random from [chars].
 */
fun generateRandomString(length: Int, chars: String) = (1..length).map { chars.random() }.joinToString("")

/**
 * Words in lower case joined by "_": "Hello World" and "helloWorld" give "hello_world".
 */
fun String.snakeCase() = trim().replace(wordBoundary, "$1 $2").replace(spaces, "_").lowercase()

/**
 * Letters without their accents and no other non-ASCII characters: "Žluťoučký" gives "Zlutoucky".
 */
fun String.normalizeAscii() = Normalizer.normalize(this, Normalizer.Form.NFD).replace(marks, "").replace(nonAscii, "")
