package ai.ixsabex.model

/**
 * One item kept in a memory, under its own id.
 */
interface MemoryUnit {
    /**
     * Each implementation supplies this id itself. Only its String type is fixed here.
     */
    val id: String
}
