package ai.ixsabex.model

/**
 * Detected value of a turn: whether the user asked to end the conversation.
 */
data class EndRequest(val state: Boolean)
