package ai.ixsabex.pipeline.component

import dev.langchain4j.data.message.ChatMessage

/**
 * Exposes produced output both as raw elements and as chat messages.
 */
interface OutputProvider {

    fun getOutputElements(): List<Any>

    fun getChatMessages(): List<ChatMessage>
}
