/*
 * Serializable form of an error reply body; all three fields may be null, and the inner_exception
 * key maps to innerException.
 */
package ai.ixsabex.client.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponseBody(
    val id: String?,
    @SerialName("inner_exception") val innerException: String?,
    val message: String?
) {
    /**
     * Prints one labelled line per field, with absent values shown as "null".
     */
    override fun toString(): String = buildString {
        append("Id: $id\n")
        append("Inner exception: $innerException\n")
        append("Message: $message")
    }
}
