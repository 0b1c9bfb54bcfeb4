/*
 * Copies each ErrorItem into the error field of the UI state through the state handler, replacing
 * any previous error; other items are ignored.
 */
package ai.ixsabex.client.processor

import ai.ixsabex.channel.item.ErrorItem
import ai.ixsabex.channel.item.OutputItem
import ai.ixsabex.client.ClientUiStateHandler
import ai.ixsabex.client.updateUiState

class ErrorItemProcessor(private val uiStateHandler: ClientUiStateHandler) : OutputItemProcessor {
    override suspend fun process(item: OutputItem) {
        val item = item as? ErrorItem ?: return
        uiStateHandler.updateUiState { it.copy(error = item) }
    }
}
