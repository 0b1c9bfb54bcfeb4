/*
 * Abstract exception holding a failed HTTP response, its parsed error body, which may be null, and
 * a status.
 */
package ai.ixsabex.client.common

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request
import io.ktor.http.HttpStatusCode

abstract class ErrorException(
    val response: HttpResponse,
    val errorBody: ErrorResponseBody?,
    val status: HttpStatusCode = response.status
) : Exception(errorBody.toString()) {

    override fun toString(): String = buildString {
        // Reads response.status, not the status property, so a status passed in separately is not
        // shown here.
        append("ClientErrorException(${response.status.value}) @ ${response.request.url}\n")
        // Puts " - " in front of each line of the body text.
        append(errorBody.toString().prependIndent(" - "))
    }
}
