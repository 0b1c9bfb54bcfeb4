/*
 * Activity node holding an asset reference, optional predecessor and start values.
 */
package ai.ixsabex.model.node

import ai.ixsabex.type.Ref

data class ActivityNode(
        override val ref: Ref,
        override val name: String,
        override val assetRef: Ref,
        override val prevRef: Ref? = null,
        override val startPrompt: String? = null,
        override val startCode: String? = null,
        val isStandalone: Boolean = false
) : InteractionUnitNode<String?, String?, Ref>, DependentNode, AssetRefNode {

    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    override val manager = "ActivityManager"
}
