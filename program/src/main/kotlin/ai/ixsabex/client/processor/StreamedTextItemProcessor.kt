/*
 * Merges each streamed text item into the UI state's message list by uuid. The first item with a
 * given uuid adds a non-user message. Later items with that uuid replace the message's text. Each
 * call also shows the item's text as the current visual item, after first notifying the lifecycle
 * observer.
 */
package ai.ixsabex.client.processor

import ai.ixsabex.channel.item.OutputItem
import ai.ixsabex.channel.item.StreamedTextItem
import ai.ixsabex.channel.item.VisualItem
import ai.ixsabex.client.ClientLifecycle
import ai.ixsabex.client.ClientUiStateHandler
import ai.ixsabex.client.model.Message
import ai.ixsabex.client.model.PersonaId
import ai.ixsabex.client.updateUiState

/**
 * Processes [StreamedTextItem] messages,
 * updating or adding them to the message list in UI state
 * and notifying the [lifecycleObserver] about processing events.
 */
class StreamedTextItemProcessor(
    private val uiStateHandler: ClientUiStateHandler,
    private val lifecycleObserver: ClientLifecycle
) : OutputItemProcessor {

    override suspend fun process(item: OutputItem) {
        // Items of any other type return here, before the observer is notified.
        val typedItem = item as? StreamedTextItem ?: return

        lifecycleObserver.onStreamedTextProcessed()

        var messages = uiStateHandler.getState().messages

        // Example: with stored uuids a and b, an item with uuid c is appended last, while uuid a
        // appends nothing and is updated below.
        val isNewMessage = messages.none { it.uuid == typedItem.uuid }
        if (isNewMessage) {
            val newMessage = Message(
                uuid = typedItem.uuid,
                isUser = false,
                text = typedItem.text,
                personaId = typedItem.avatarRef,
                name = PersonaId.fromAvatarId(typedItem.avatarRef).name
            )
            messages = messages + newMessage
        }

        // Compare to see if the message has changed
        messages = messages.map { message ->
            if (message.uuid == typedItem.uuid && message.text != typedItem.text) {
                // The stored text is replaced, not appended to.
                message.copy(
                    text = typedItem.text
                )
            } else {
                message
            }
        }

        // The visual item is set on every call, even when the text is unchanged.
        uiStateHandler.updateUiState {
            it.copy(
                visualItem = VisualItem(text = typedItem.text),
                messages = messages
            )
        }
    }
}
