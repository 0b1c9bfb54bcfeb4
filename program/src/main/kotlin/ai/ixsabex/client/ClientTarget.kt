package ai.ixsabex.client

object ClientTarget {
    /**
     * Process-wide mutable setting; every reader sees the latest assignment, which starts as
     * Ixsabex.
     */
    var currentTarget: ClientTargetPreset = ClientTargetPreset.Ixsabex
}
