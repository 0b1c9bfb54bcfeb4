/*
 * Exposes a list of output elements and a list of langchain4j chat messages.
 */
package ai.ixsabex.pipeline.component

import dev.langchain4j.data.message.ChatMessage

interface OutputProvider {

    val outputElements: List<Any>

    val chatMessages: List<ChatMessage>
}
