package ai.ixsabex.asset

/**
 * The ways a running identity expresses itself besides text.
 */
data class RModalities(val speech: Boolean = true, val avatar: Boolean = true)
