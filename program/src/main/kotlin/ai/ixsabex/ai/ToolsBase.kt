package ai.ixsabex.ai

import ai.ixsabex.pipeline.component.OutputProvider

import dev.langchain4j.data.message.ChatMessage

/**
 * Base class for tools - component enabling LLM functions (component interface + OutputProvider support)
 */
open class ToolsBase: OutputProvider {

    /**
     * Lists mutated by tools and read back through OutputProvider.
     */
    override val outputElements = mutableListOf<Any>()

    override val chatMessages = mutableListOf<ChatMessage>()
}
