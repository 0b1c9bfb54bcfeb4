/*
 * Wraps an ErrorResult so it can stand as a ResultType.
 */
package ai.ixsabex.client.common

class Error(val error: ErrorResult) : ResultType
