/*
 * Connects a client model to an avatar: start() starts the model and then collects UI state,
 * passing it to handleStateUpdate. When updateWholeState is set, every emitted state is passed on.
 * Otherwise only the state's visual item and error are passed on, and each one only when it is
 * non-null and differs from the last one sent. Client events go to the model through
 * handleClientEvent, and subclasses implement the handle callbacks.
 */
package ai.ixsabex.client.avatar

import ai.ixsabex.channel.item.ErrorItem
import ai.ixsabex.client.ClientEvent
import ai.ixsabex.client.ClientModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

abstract class AvatarLink(
    private val updateWholeState: Boolean
) {
    abstract val clientModel: ClientModel
    abstract val uiStateHandler: CoroutinesFlowUiStateHandler

    /**
     * This scope has its own Job, so collection runs apart from any caller's scope.
     */
    private val stateCollectionScope = CoroutineScope(Job())

    open fun start() {
        clientModel.start()

        stateCollectionScope.launch {
            var uiStateVisualItem: Any? = null
            var uiStateError: ErrorItem? = null

            // collectLatest cancels a handleStateUpdate call that is still running when a newer
            // state arrives.
            uiStateHandler.uiState.collectLatest { uiState ->
                if (updateWholeState) {
                    handleStateUpdate(uiState)
                    uiStateVisualItem = uiState
                } else {

                    val currentVisualItem = uiState.visualItem
                    // A null item is skipped and does not reset the last one sent, so the sequence
                    // A, null, A sends A only once.
                    if (currentVisualItem != uiStateVisualItem && currentVisualItem != null) {
                        handleStateUpdate(currentVisualItem)
                        uiStateVisualItem = uiState.visualItem
                    }

                    val currentError = uiState.error

                    // Errors are tracked apart from visual items, so a state where both changed
                    // leads to two handleStateUpdate calls, the visual item first.
                    if (currentError != uiStateError && currentError != null) {
                        handleStateUpdate(currentError)
                        uiStateError = uiState.error
                    }
                }
            }
        }
    }

    fun handleClientEvent(event: ClientEvent) {
        clientModel.handleEvent(event)
    }

    abstract suspend fun handleStateUpdate(state: Any)

    abstract suspend fun handleAudio(audio: ByteArray)

    abstract suspend fun handleTurnEnd()

    abstract suspend fun handleAvatar(ref: String)
}
