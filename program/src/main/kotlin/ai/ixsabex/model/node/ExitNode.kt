package ai.ixsabex.model.node

import ai.ixsabex.type.Ref

/**
 * Leaves the flow of its asset, back to the one that ran it.
 */
data class ExitNode(
    override val ref: Ref,
    override val name: String = "",
    override val prevRef: Ref? = null
) : DependentNode
