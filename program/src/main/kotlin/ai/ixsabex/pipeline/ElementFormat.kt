package ai.ixsabex.pipeline

/**
 * How elements travel on the socket: TEXT as plain lines with "#" commands, JSON as serialized
 * elements.
 */
enum class ElementFormat {
    /**
     * In TEXT form a command reads like "#exit:…", as outputExit shows.
     */
    TEXT, JSON
}
