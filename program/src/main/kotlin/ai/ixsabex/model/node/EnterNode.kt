package ai.ixsabex.model.node

import ai.ixsabex.type.Ref

/**
 * Where the flow of its asset begins.
 */
data class EnterNode(
    override val ref: Ref,
    override val name: String = "",
    override val prevRef: Ref? = null
) : DependentNode
