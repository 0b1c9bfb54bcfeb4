package ai.ixsabex.pipeline

import ai.ixsabex.model.node.RInteractionUnitNode

/**
 * An interaction unit that a persona's policy can pick for an input.
 */
data class InteractionUnitMapping(val node: RInteractionUnitNode)
