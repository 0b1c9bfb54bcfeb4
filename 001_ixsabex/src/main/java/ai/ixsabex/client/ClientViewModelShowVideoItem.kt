/*
 * Waits 200 ms, then makes the current persona's visual item visible unless it already is.
 */
package ai.ixsabex.client

import kotlinx.coroutines.delay

suspend fun ClientViewModel.showVideoItem() {
    delay(200)
    if (model.getCurrentPersona().isVisualItemVisible) return

    model.updatePersona(model.getCurrentPersona().copy(isVisualItemVisible = true))
}
