package ai.ixsabex.type

/**
 * Marks what is addressed by a [Ref] and kept in a resource storage, such as an asset.
 */
interface R
