package ai.ixsabex

/**
 * What the program runs on, as the client reports it in its user agent.
 */
data class Runtime(
    val clientType: String,
    val version: String,
    val systemName: String,
    val systemVersion: String,
    val deviceType: String,
    val deviceName: String
)
