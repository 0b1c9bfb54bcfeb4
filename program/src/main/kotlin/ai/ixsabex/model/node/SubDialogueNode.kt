package ai.ixsabex.model.node

import ai.ixsabex.type.Ref

/**
 * Runs another dialogue, [assetRef], and comes back when it exits.
 */
data class SubDialogueNode(
    override val ref: Ref,
    override val name: String = "",
    override val prevRef: Ref? = null,
    override val assetRef: Ref
) : DependentNode, AssetRefNode
