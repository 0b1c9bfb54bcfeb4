/*
 * Abstract base for error outcomes, with a changeable message and an optional cause.
 */
package ai.ixsabex.client.common

abstract class ErrorResult(var message: String? = null, open val throwable: Throwable? = null)
