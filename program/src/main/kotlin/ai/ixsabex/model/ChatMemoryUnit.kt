/*
 * Pairs a MemoryUnit id with its content held as one string.
 */
package ai.ixsabex.model

data class ChatMemoryUnit(
    override val id: String,
    val json: String
) : MemoryUnit
