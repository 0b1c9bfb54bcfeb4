/*
 * Sealed set of client errors built on ErrorResult, each handing its optional stack trace text and
 * throwable up to the base. Only Common also carries an ErrorItem.
 */
package ai.ixsabex.client.model

import ai.ixsabex.channel.item.ErrorItem
import ai.ixsabex.client.common.ErrorResult

/**
 * The subclasses are data classes, so equality and hashing compare their constructor fields,
 * including the throwable, and errorItem for Common.
 */
sealed class ClientError(stackTrace: String? = null, throwable: Throwable? = null) : ErrorResult(stackTrace, throwable) {
    /*
     * Common = error described by an ErrorItem
     */
    data class Common(
        val errorItem: ErrorItem, val stackTrace: String? = null, override val throwable: Throwable? = null
    ) : ClientError(stackTrace, throwable)

    /*
     * Request cancelled
     */
    data class RequestCancelled(val stackTrace: String? = null, override val throwable: Throwable? = null) : ClientError(stackTrace, throwable)

    /*
     * Server outage
     */
    data class ServerOutage(val stackTrace: String? = null, override val throwable: Throwable? = null) : ClientError(stackTrace, throwable)

    /*
     * Unknown error
     */
    data class UnknownError(val stackTrace: String? = null, override val throwable: Throwable? = null) : ClientError(stackTrace, throwable)
}
