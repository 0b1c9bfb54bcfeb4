package ai.ixsabex.client.channel

/**
 * Shared prefix for channel log lines.
 */
const val CHANNEL_LOG_PREFIX = "ClientChannel:"
