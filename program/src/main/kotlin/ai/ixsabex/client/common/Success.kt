/*
 * Singleton outcome telling resultsTo to wrap the value as success.
 */
package ai.ixsabex.client.common

object Success : ResultType
