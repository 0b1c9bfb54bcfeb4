/*
 * Exception for a server error response, defaulting its status to the response's own status.
 */
package ai.ixsabex.client.common

import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode

class ServerErrorException(
    response: HttpResponse,
    errorBody: ErrorResponseBody?,
    status: HttpStatusCode = response.status
) : ErrorException(response,errorBody,status)
