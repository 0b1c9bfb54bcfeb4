package ai.ixsabex.model.node

import ai.ixsabex.type.Ref

/**
 * Says a text to the user.
 */
data class SpeechNode(
    override val ref: Ref,
    override val name: String = "",
    override val prevRef: Ref? = null
) : DependentNode
