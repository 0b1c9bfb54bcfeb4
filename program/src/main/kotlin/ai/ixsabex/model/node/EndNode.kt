package ai.ixsabex.model.node

import ai.ixsabex.type.Ref

/**
 * Ends the conversation.
 */
data class EndNode(
    override val ref: Ref,
    override val name: String = "",
    override val prevRef: Ref? = null
) : DependentNode
