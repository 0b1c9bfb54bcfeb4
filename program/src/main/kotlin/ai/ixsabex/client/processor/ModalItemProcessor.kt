/*
 * Routes Modal items into the modal field of the UI state, so the latest one replaces whatever
 * modal was there; items that are not Modal are ignored.
 */
package ai.ixsabex.client.processor

import ai.ixsabex.channel.item.ActionsItem
import ai.ixsabex.channel.item.CorrectInputItem
import ai.ixsabex.channel.item.GrowthContentItem
import ai.ixsabex.channel.item.InputItem
import ai.ixsabex.channel.item.Modal
import ai.ixsabex.channel.item.OutputItem
import ai.ixsabex.channel.item.QuestionnaireItem
import ai.ixsabex.channel.item.SessionEndItem
import ai.ixsabex.channel.item.SetPersonaItem
import ai.ixsabex.client.ClientUiStateHandler
import ai.ixsabex.client.updateUiState

class ModalItemProcessor(private val uiStateHandler: ClientUiStateHandler) : OutputItemProcessor {
    override suspend fun process(item: OutputItem) {
        val item = item as? Modal ?: return
        // The five listed types and any unlisted Modal take the same path, while SetPersonaItem
        // and SessionEndItem are skipped here; SessionEndItemProcessor sets SessionEndItem as the
        // modal.
        when (item) {
            is ActionsItem,
            is InputItem,
            is QuestionnaireItem,
            is GrowthContentItem,
            is CorrectInputItem -> uiStateHandler.updateUiState { it.copy(modal = item) }
            is SetPersonaItem -> {}
            is SessionEndItem -> {}
            else -> uiStateHandler.updateUiState { it.copy(modal = item) }
        }
    }
}
