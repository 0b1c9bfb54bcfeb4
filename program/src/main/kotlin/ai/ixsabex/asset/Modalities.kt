package ai.ixsabex.asset

/**
 * The ways an identity expresses itself besides text; [RModalities] is its running form.
 */
data class Modalities(val speech: Boolean = true, val avatar: Boolean = true)
