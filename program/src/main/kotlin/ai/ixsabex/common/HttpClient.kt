package ai.ixsabex.common

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.serialization.kotlinx.json.json

/**
 * An HTTP and WebSocket client that reads and writes JSON with [sharedSerializer] and throws on a
 * status other than 2xx; [configure] adds to it.
 */
fun configuredHttpClient(configure: HttpClientConfig<*>.() -> Unit = {}): HttpClient = HttpClient(CIO) {
    // Responses outside 2xx throw, so callers need not check the status themselves.
    expectSuccess = true
    install(WebSockets)
    install(ContentNegotiation) {
        json(sharedSerializer)
    }
    // Runs last, so the caller's settings can override the ones above.
    configure()
}
