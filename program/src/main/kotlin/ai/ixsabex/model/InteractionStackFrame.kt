package ai.ixsabex.model

/**
 * One entry of a session's interaction stack.
 */
class InteractionStackFrame
