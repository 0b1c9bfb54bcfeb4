/*
 * Concrete ErrorException for a failed HTTP response; status defaults to the response's own
 * status, but a caller may pass another.
 */
package ai.ixsabex.client.common

import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode

class ClientErrorException(
    response: HttpResponse,
    errorBody: ErrorResponseBody?,
    status: HttpStatusCode = response.status
) : ErrorException(response, errorBody, status)
