/*
 * Interaction node whose manager name is supplied by the caller; predecessor, start prompt and
 * start code default to null.
 */
package ai.ixsabex.model.node

import ai.ixsabex.type.Ref

data class CustomInteractionNode(
    override val ref: Ref,
    override val name: String,
    override val manager: String,
    override val assetRef: Ref,
    override val prevRef: Ref? = null,
    override val startPrompt: String? = null,
    override val startCode: String? = null
) : InteractionUnitNode<String?, String?, Ref>, DependentNode
