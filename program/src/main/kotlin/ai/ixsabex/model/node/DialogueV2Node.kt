/*
 * Dialogue node keyed by dialogue id and build id, its asset reference rebuilt from buildId on
 * every read.
 */
package ai.ixsabex.model.node

import ai.ixsabex.type.Ref

data class DialogueV2Node(
        override val ref: Ref,
        override val name: String,
        val dialogueId: String,
        val buildId: String,
        override val prevRef: Ref? = null,
        override val startPrompt: String? = null,
        override val startCode: String? = null
) : InteractionUnitNode<String?, String?, Ref>, DependentNode {

    // The asset is addressed by the build id
    override val assetRef: Ref
        get() = Ref(buildId)

    /**
     * Body property, so equals and hashCode ignore it.
     */
    override val manager: String = "DialogueManagerV2"
}
