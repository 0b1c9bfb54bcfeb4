/*
 * Builds Ktor clients on top of configuredHttpClient and adds a Logging plugin at the level that
 * the chosen LoggingConfig carries.
 */
package ai.ixsabex.client

import ai.ixsabex.common.configuredHttpClient
import io.ktor.client.HttpClient
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging

object HttpClientFactory {

    /**
     * How much of each request and response is logged.
     */
    enum class LoggingConfig(val level: LogLevel) {
        ENABLED(LogLevel.ALL),
        BODY_ONLY(LogLevel.BODY)
    }

    /**
     * Each call returns a new client, and Logging is installed after the shared WebSocket and JSON
     * setup.
     */
    fun create(loggingConfig: LoggingConfig): HttpClient = configuredHttpClient {
        install(Logging) {
            level = loggingConfig.level
        }
    }
}
