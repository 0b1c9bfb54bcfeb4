package ai.ixsabex.asset

/**
 * An asset as a running conversation uses it, built from its source asset.
 */
abstract class RAsset {
    /**
     * Abstract, so each running asset declares its own name, as RIdentity does.
     */
    abstract val name: String
}
