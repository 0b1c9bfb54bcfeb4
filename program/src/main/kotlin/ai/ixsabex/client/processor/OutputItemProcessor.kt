/*
 * Contract for suspending handlers that each take one output item.
 */
package ai.ixsabex.client.processor

import ai.ixsabex.channel.item.OutputItem

interface OutputItemProcessor {
    suspend fun process(item: OutputItem)
}
