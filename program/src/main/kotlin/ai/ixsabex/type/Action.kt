package ai.ixsabex.type

/**
 * A "#name: parameter" command token turned into an action by its mapper; text is what the
 * mapper produced for it.
 */
data class Action(val name: String, val parameter: String, val text: String)
