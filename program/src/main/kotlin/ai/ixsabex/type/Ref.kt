package ai.ixsabex.type

/**
 * Reference to an asset or a device by its name, e.g. "persona/poppy". It prints as its value, so
 * it can stand in paths and messages as is.
 */
data class Ref(val value: String) {
    override fun toString() = value
}
