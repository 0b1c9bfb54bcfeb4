package ai.ixsabex.asset

/**
 * An application archive by its name and version, e.g. "ixsabex-test-1.0" (name "ixsabex-test",
 * version "1.0"); a text without a version after its last hyphen is all name.
 */
data class ArchiveRef(val name: String, val version: String? = null) {

    /**
     * The archive's file name without extension, as it stands in a class path URL.
     */
    fun toPath() = if (version == null) name else "$name-$version"

    override fun toString() = toPath()

    companion object {

        // The version must start with a digit and hold no hyphen, so "my-app-2.1" splits into
        // "my-app" and "2.1", while "my-app-beta" is all name.
        private val nameAndVersion = Regex("(.+)-(\\d[^-]*)")

        fun from(text: String) =
            nameAndVersion.matchEntire(text)?.let { ArchiveRef(it.groupValues[1], it.groupValues[2]) } ?: ArchiveRef(text)
    }
}
