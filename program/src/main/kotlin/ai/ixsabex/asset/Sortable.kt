package ai.ixsabex.asset

/**
 * An asset that lists show in the order of its name.
 */
interface Sortable {
    /**
     * Lists sort by this name, so renaming an asset moves it.
     */
    val name: String
}
