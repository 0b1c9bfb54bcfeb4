package ai.ixsabex.asset

/**
 * Number of a saved revision of an entity asset, counting from 0.
 */
typealias Revision = Long
