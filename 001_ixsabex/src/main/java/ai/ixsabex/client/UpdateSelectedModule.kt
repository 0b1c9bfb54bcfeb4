/*
 * Waits 200 ms, then shows the call button on the current persona.
 */
package ai.ixsabex.client

import kotlinx.coroutines.delay

suspend fun ClientViewModel.updateSelectedModule() {
    delay(200)
    model.updatePersona(model.getCurrentPersona().copy(callButtonVisible = true))
}
