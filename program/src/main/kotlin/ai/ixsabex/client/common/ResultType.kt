/*
 * Sealed outcome marker that resultsTo switches on to build a Result.
 */
package ai.ixsabex.client.common

sealed interface ResultType
