package ai.ixsabex.client.service

import ai.ixsabex.client.ClientLifecycleEvent
import ai.ixsabex.client.ClientUiStateHandler
import ai.ixsabex.client.updateUiState

/**
 * Copies each connection state update from lifecycle events into the UI state. All other events
 * are ignored.
 */
class ReachabilityService(private val uiStateHandler: ClientUiStateHandler) : ClientService() {
    override suspend fun handleLifecycleEvent(lifecycleEvent: ClientLifecycleEvent) {
        if (lifecycleEvent is ClientLifecycleEvent.OnConnectionStateUpdate) {
            uiStateHandler.updateUiState {
                // copy replaces only connectionState and keeps the other UI fields as they were.
                it.copy(connectionState = lifecycleEvent.state)
            }
        }
    }
}
