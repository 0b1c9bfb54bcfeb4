package ai.ixsabex.model.node

import ai.ixsabex.type.Ref

/**
 * Running form of [FunctionNode].
 */
data class RFunctionNode(
    override val ref: Ref,
    override val name: String = "",
    override val prevRef: Ref? = null
) : RNode
