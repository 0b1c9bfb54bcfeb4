package ai.ixsabex.asset

import ai.ixsabex.model.node.Node

/**
 * The nodes of a dialogue, snippet or skill set, each linked to the one before by its prevRef.
 */
data class Flow(val nodes: List<Node> = listOf())
