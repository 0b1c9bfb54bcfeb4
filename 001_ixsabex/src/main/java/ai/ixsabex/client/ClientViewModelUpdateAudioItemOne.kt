/*
 * Makes the current persona's visual item visible at once, with no delay.
 */
package ai.ixsabex.client

suspend fun ClientViewModel.updateAudioItemOne() {
    model.updatePersona(model.getCurrentPersona().copy(isVisualItemVisible = true))
}
