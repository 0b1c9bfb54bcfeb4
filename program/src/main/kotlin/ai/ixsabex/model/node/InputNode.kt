package ai.ixsabex.model.node

import ai.ixsabex.type.Ref

/**
 * Waits for the user's input.
 */
data class InputNode(
    override val ref: Ref,
    override val name: String = "",
    override val prevRef: Ref? = null
) : DependentNode
