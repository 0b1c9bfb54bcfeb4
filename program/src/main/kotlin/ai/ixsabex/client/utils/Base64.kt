/*
 * Decodes standard Base64 text to bytes; invalid input throws IllegalArgumentException.
 */
package ai.ixsabex.client.utils

object Base64 {
    fun decodeFromBase64(text: String): ByteArray = java.util.Base64.getDecoder().decode(text)
}
