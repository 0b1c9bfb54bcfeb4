package ai.ixsabex.client.processor

import ai.ixsabex.channel.item.OutputItem
import ai.ixsabex.channel.item.SetPersonaItem
import ai.ixsabex.channel.model.PersonaType
import ai.ixsabex.client.ClientUiStateHandler
import ai.ixsabex.client.updateUiState

/**
 * Handles [SetPersonaItem] by either triggering a persona switch
 * for a single primary persona or showing the item as a modal.
 */
class SetPersonaItemProcessor(
    private val uiStateHandler: ClientUiStateHandler,
    private val onSetPersonaEvent: (String, String, Boolean) -> Unit
) : OutputItemProcessor {

    /**
     * Items of any other type are ignored, so this processor can sit in a shared chain.
     */
    override suspend fun process(item: OutputItem) {
        val typedItem = item as? SetPersonaItem ?: return

        // A persona switch happens only for a single primary persona with at least one entry; an
        // empty list falls through to the modal.
        if (typedItem.isSinglePersona && typedItem.content.type == PersonaType.Primary) {
            typedItem.content.personas.firstOrNull()?.let {
                onSetPersonaEvent(it.id, it.avatar, false)
                return
            }
        }

        // Showing the modal clears any visual item and error so only the modal is displayed.
        uiStateHandler.updateUiState { it.copy(visualItem = null, modal = typedItem, error = null) }
    }
}
