/*
 * Dialogue node with an asset reference, optional predecessor and start values.
 */
package ai.ixsabex.model.node

import ai.ixsabex.type.Ref

data class DialogueNode(
    override val ref: Ref,
    override val name: String,
    override val assetRef: Ref,
    override val prevRef: Ref? = null,
    override val startPrompt: String? = null,
    override val startCode: String? = null,
    val isStandalone: Boolean = false
) : InteractionUnitNode<String?, String?, Ref>, DependentNode, AssetRefNode {

    /**
     * Body property, so left out of equals, hashCode and copy.
     */
    override val manager = "DialogueManagerV3"

}
