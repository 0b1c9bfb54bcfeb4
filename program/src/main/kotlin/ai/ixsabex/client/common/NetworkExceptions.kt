/*
 * Wraps calls that return a Result and turns their failures into Result errors or typed
 * exceptions. catchingBackendExceptions runs the block through catchingNetworkExceptions, which
 * maps connection-level exceptions to NoNetworkConnection. An HTTP ResponseException passes
 * through that inner handler to the outer one: a 401 becomes Unauthorized, and any other 4xx or
 * 5xx is rethrown as a client or server error exception carrying the decoded error body.
 */
package ai.ixsabex.client.common

import ai.ixsabex.client.model.CommonError

import io.ktor.client.plugins.ResponseException
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

import kotlinx.serialization.json.Json

inline fun <R : Any> runtimeExceptions(block: () -> Result<R>): Result<R> {
    try {
        return block()
    } catch (ex: RuntimeException) {
        throw ex
    }
}


inline fun <R : Any> catchingNetworkExceptions(block: () -> Result<R>): Result<R> {
    return try {
        runtimeExceptions {
            block()
        }
    } catch (e: Throwable) {
        // Network failures are recognised by the simple name of the exception class
        when (e::class.simpleName) {
            "UnknownHostException",
            "ConnectException",
            "IOException",
            "SocketTimeoutException",
            "SocketException",
            "SSLException",
            "HttpRequestTimeoutException",
            "NoRouteToHostException" -> Result.Error(CommonError.NoNetworkConnection(e))

            else -> throw e
        }
    }
}

suspend inline fun <R : Any> catchingBackendExceptions(block: () -> Result<R>): Result<R> {
    try {
        return catchingNetworkExceptions { block() }
    } catch (e: ResponseException) {
        val errorBody = e.getError()
        // Integer division gives the status class, e.g. 404 / 100 = 4, so 401 would land here too
        // if not checked first.
        val errorType = e.response.status.value / 100
        return when {
            e.response.status == HttpStatusCode.Unauthorized -> {
                Result.Error(CommonError.Unauthorized(e.cause))
            }
            errorType == 4 -> {
                throw ClientErrorException(e.response, errorBody)
            }
            errorType == 5 -> {
                throw ServerErrorException(e.response, errorBody)
            }
            else -> {
                throw e
            }
        }
    }
}

suspend fun ResponseException.getError(): ErrorResponseBody {
    val bodyText = response.bodyAsText()
    return try {
        Json.decodeFromString<ErrorResponseBody>(bodyText)
    } catch (e: Exception) {
        // A body that is not valid JSON for ErrorResponseBody yields all-null fields instead of
        // failing.
        ErrorResponseBody(null, null, null)
    }
}
