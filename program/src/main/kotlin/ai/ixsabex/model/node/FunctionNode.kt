package ai.ixsabex.model.node

import ai.ixsabex.type.Ref

/**
 * Runs a function of the application.
 */
data class FunctionNode(
    override val ref: Ref,
    override val name: String = "",
    override val prevRef: Ref? = null
) : DependentNode
