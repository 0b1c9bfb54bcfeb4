package ai.ixsabex.client

import ai.ixsabex.channel.item.OutputItem

/**
 * Receives the output items and session ID changes of a running session.
 */
interface OutputItemHandler {

    /**
     * Invoked when a new output item is received.
     */
    fun onItem(item: OutputItem)

    /**
     * Invoked when the session ID is updated or initialized.
     *
     * @param sessionId The new session ID, or null if the session ID is cleared or unset.
     */
    fun onSessionIdUpdated(sessionId: String?)
}
