/*
 * Holds the client UI state in a MutableStateFlow and exposes it read-only as uiState. setState
 * and getState both hold the same mutex, so a read waits for any write that is under way.
 */
package ai.ixsabex.client.avatar

import ai.ixsabex.client.ClientUiState
import ai.ixsabex.client.ClientUiStateHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CoroutinesFlowUiStateHandler : ClientUiStateHandler {

    private val _uiState = MutableStateFlow(ClientUiState.initial)
    val uiState: StateFlow<ClientUiState> = _uiState.asStateFlow()

    override suspend fun setState(state: ClientUiState) {
        mutex.withLock {
            // The lambda ignores the previous value, so update simply replaces the state.
            _uiState.update { state }
        }
    }

    override suspend fun getState(): ClientUiState {
        return mutex.withLock {
            // Because withLock is inline, this return leaves getState directly.
            return uiState.value
        }
    }

    private val mutex = Mutex()
}
