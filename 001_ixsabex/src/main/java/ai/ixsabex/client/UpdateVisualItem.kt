package ai.ixsabex.client

import ai.ixsabex.channel.item.VisualItem
import kotlinx.coroutines.delay

suspend fun ClientViewModel.updateVisualItem(visualItem: VisualItem) {
    delay(50)
    // Hide the current visual item before the new one is set
    model.updatePersona(model.getCurrentPersona().copy(visualItemVisible = false))
    // The 500 ms pause lets the hidden state take effect before the new item is set.
    delay(500)
    model.updatePersona(model.getCurrentPersona().copy(visualItem = visualItem, isThinking = false))
    videoPlayer.updateCurrentTranscript(visualItem.text)
}
