package ai.ixsabex.asset

/**
 * Stage of an entity asset in its editing; a new asset is a draft.
 */
enum class AssetState {
    /**
     * DRAFT is the only stage, and every new asset starts in it.
     */
    DRAFT
}
