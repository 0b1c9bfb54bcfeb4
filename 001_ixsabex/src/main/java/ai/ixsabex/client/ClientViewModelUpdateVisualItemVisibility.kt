/*
 * After 100 ms, logs the requested value and sets the current persona's visual item visibility to
 * it.
 */
package ai.ixsabex.client

import kotlinx.coroutines.delay

suspend fun ClientViewModel.updateVisualItemVisibility(isVisible: Boolean) {
    delay(100)
    ClientLog.add("ClientViewModel: onUpdateVisualItemVisibility - $isVisible")
    // copy changes only this flag and keeps every other persona field.
    model.updatePersona(model.getCurrentPersona().copy(isVisualItemVisible = isVisible))
}
