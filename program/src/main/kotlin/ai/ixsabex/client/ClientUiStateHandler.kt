/*
 * Holds the current ClientUiState, which updateUiState reads, transforms and writes back.
 */
package ai.ixsabex.client

interface ClientUiStateHandler {
    suspend fun setState(state: ClientUiState)
    suspend fun getState(): ClientUiState
}
