/*
 * Builds Result values from HTTP responses or plain values, picking success or error from a
 * ResultType, and maps results while keeping errors.
 */
package ai.ixsabex.client.common

import ai.ixsabex.client.model.ClientError
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import io.ktor.util.reflect.typeInfo

/**
 * An error keeps its ErrorResult; only present partial data is transformed.
 */
inline fun <T : Any, R : Any> Result<T>.map(transform: (T) -> R): Result<R> =
    when (this) {
        is Result.Success -> Result.Success(transform(data))
        is Result.Error -> Result.Error(error, data?.let { transform(it) })
    }


/**
 * Success decodes the body as T via reified type info; an error reads no body.
 */
suspend inline fun <reified T : Any> HttpResponse.resultsTo(result: ResultType): Result<T> {
    return when (result) {
        Success -> Result.Success(call.bodyNullable(typeInfo<T>()) as T)
        is Error -> Result.Error(result.error)
    }
}

/**
 * Success with the body for a 2xx status; any other status is an error naming it.
 */
suspend inline fun <reified T : Any> HttpResponse.resultsTo(): Result<T> =
    resultsTo<T>(if (status.isSuccess()) Success else Error(ClientError.UnknownError("HTTP ${status.value}")))

fun <T : Any> T.resultsTo(result: ResultType): Result<T> {
    return when (result) {
        Success -> Result.Success(this)
        is Error -> Result.Error(result.error)
    }
}

/**
 * Both branches yield an error result; the non-null one goes through the ResultType overload.
 */
fun <T : Any> T?.resultsTo(result: ErrorResult): Result<T> {
    return when (this) {
        null -> Result.Error(result)
        else -> resultsTo(Error(result))
    }
}
