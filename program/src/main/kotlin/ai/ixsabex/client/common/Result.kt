/*
 * Holds either a successful value or an error that may still carry partial data, with queries that
 * read both cases without a when.
 */
package ai.ixsabex.client.common

sealed class Result<out T : Any> {

    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error<out T : Any>(val error: ErrorResult, val data: T? = null) : Result<T>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error<*> -> "Error[exception=${error.throwable}]"
        }
    }

    val isSuccess: Boolean
        get() =  this is Success
    val isError: Boolean
        get() = this is Error

    /**
     * Returns data from an error too, so a non-null value doesn't mean success.
     */
    fun getOrNull(): T? {
        return when (this) {
            is Success -> data
            is Error -> data
        }
    }

    fun getErrorOrNull(): ErrorResult? {
        return when (this) {
            is Success -> null
            is Error -> error
        }
    }
}
