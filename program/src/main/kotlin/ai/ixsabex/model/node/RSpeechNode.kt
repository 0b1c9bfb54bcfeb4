package ai.ixsabex.model.node

import ai.ixsabex.type.Ref

/**
 * Running form of [SpeechNode].
 */
data class RSpeechNode(
    override val ref: Ref,
    override val name: String = "",
    override val prevRef: Ref? = null
) : RNode
