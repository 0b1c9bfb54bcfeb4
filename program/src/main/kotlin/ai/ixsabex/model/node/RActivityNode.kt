/*
 * Immutable node record holding its own and previous references, a name, an asset reference, and
 * an optional start prompt and start code.
 */
package ai.ixsabex.model.node

import ai.ixsabex.pipeline.function.PromptFunction
import ai.ixsabex.pipeline.function.StartCodeFunction
import ai.ixsabex.type.Ref

/**
 * startPrompt and startCode have no defaults, so callers must pass them even when null; manager
 * falls back to ActivityManager.
 */
data class RActivityNode(
    override val ref: Ref,
    override val name: String,
    override val prevRef: Ref? = null,
    override val manager: String = "ActivityManager",
    override val startPrompt: PromptFunction?,
    override val startCode: StartCodeFunction?,
    override val assetRef: Ref,
    val isStandalone: Boolean = false
): RNode, RInteractionUnitNode
