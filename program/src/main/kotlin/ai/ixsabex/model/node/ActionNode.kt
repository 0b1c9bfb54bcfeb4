package ai.ixsabex.model.node

import ai.ixsabex.type.Ref

/**
 * Runs an action of the flow, e.g. a command to the client.
 */
data class ActionNode(
    override val ref: Ref,
    override val name: String = "",
    override val prevRef: Ref? = null
) : DependentNode
