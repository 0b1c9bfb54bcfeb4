/*
 * NoNetworkConnection and Unauthorized hand an optional throwable to ErrorResult, while
 * SendDiagnosticsFailed is a singleton Exception.
 */
package ai.ixsabex.client.model

import ai.ixsabex.client.common.ErrorResult

sealed class CommonError(throwable: Throwable? = null) : ErrorResult(throwable = throwable) {
    class NoNetworkConnection(t: Throwable?) : CommonError(t)
    object SendDiagnosticsFailed : Exception()
    class Unauthorized(t: Throwable?) : CommonError(t)
}
