/*
 * Runs a state transform as one locked read-modify-write on the main dispatcher.
 */
package ai.ixsabex.client

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * This single lock is shared by every handler, so all updates run one at a time.
 */
private val stateMutex = Mutex()

suspend fun ClientUiStateHandler.updateUiState(transform: (ClientUiState) -> (ClientUiState)) {
    withContext(Dispatchers.Main) {
        // Without the lock, two updates could read the same state, and one result would be lost.
        stateMutex.withLock {
            val currentState = getState()
            val updatedState = transform(currentState)
            setState(updatedState)
        }
    }
}
