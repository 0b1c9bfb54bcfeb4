package ai.ixsabex.type

/**
 * Name of the package an asset build belongs to, e.g. "app" of the build ref "app/1.0".
 */
data class PackageName(val value: String) {
    override fun toString() = value
}
