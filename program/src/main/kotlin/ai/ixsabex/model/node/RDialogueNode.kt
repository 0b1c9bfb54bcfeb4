/*
 * Holds the same fields as the activity node, but the manager defaults to DialogueManagerV3 and
 * the type also implements DependentNode.
 */
package ai.ixsabex.model.node

import ai.ixsabex.pipeline.function.PromptFunction
import ai.ixsabex.pipeline.function.StartCodeFunction
import ai.ixsabex.type.Ref

/**
 * Generated equality compares all eight constructor fields, so nodes that differ only in manager
 * or isStandalone are unequal.
 */
data class RDialogueNode(
    override val ref: Ref,
    override val name: String,
    override val prevRef: Ref? = null,
    override val manager: String = "DialogueManagerV3",
    override val startPrompt: PromptFunction?,
    override val startCode: StartCodeFunction?,
    override val assetRef: Ref,
    val isStandalone: Boolean = false
): RNode, RInteractionUnitNode, DependentNode
