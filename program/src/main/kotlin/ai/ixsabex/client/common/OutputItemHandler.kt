/*
 * Declares callbacks for receiving each output item and clearing queued output.
 */
package ai.ixsabex.client.common

import ai.ixsabex.channel.item.OutputItem

interface OutputItemHandler {
    fun onOutputItemReceived(item: OutputItem)
    fun clearOutputQueue()
}
