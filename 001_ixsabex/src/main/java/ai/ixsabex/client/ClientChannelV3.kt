/*
 * Talks to a pipeline server over one cached WebSocket session and a plain HTTP endpoint.
 * getOrStartSession opens the socket when needed, renewing the access token first if required, and
 * caches it until it stops being active or reset closes it. process and sessionTrace both send
 * through that session. process also restarts a listener coroutine that logs incoming text frames
 * and turns read failures into error items for the caller's handler. Connection and send failures
 * are logged or reported as ErrorItem values instead of propagating.
 */
package ai.ixsabex.client

import ai.ixsabex.channel.item.ErrorItem
import ai.ixsabex.client.auth.AuthClient
import ai.ixsabex.client.auth.AuthException
import ai.ixsabex.client.diagnostics.LoggerV3
import ai.ixsabex.client.diagnostics.SendDiagnosticsFailedException
import ai.ixsabex.client.model.TechnicalReport
import ai.ixsabex.client.resources.Resources
import ai.ixsabex.runtime
import ai.ixsabex.video.VideoMode
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import io.opentelemetry.api.trace.SpanContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Keeps its own auth client so an expired access token can be renewed before a socket connection
 * is opened.
 */
class ClientChannelV3(
    httpClient: HttpClient,
    config: ClientConfig,
    internal val authClient: AuthClient
) : ClientChannel(httpClient, config) {

    /**
     * Replaced on every process call, and its SupervisorJob keeps one failing child from
     * cancelling the scope.
     */
    private var webSocketScope = CoroutineScope(SupervisorJob())
    /**
     * Null before the first connection and after reset; reused only while still active.
     */
    private var webSocketSession : DefaultClientWebSocketSession? = null

    /**
     * Separate from the socket scope, so cancelling listeners in process never cancels diagnostics
     * jobs.
     */
    private var diagnosticsScope = CoroutineScope(SupervisorJob())

    /**
     * The when is exhaustive, so a new VideoMode value must be handled here.
     */
    internal fun getOutputMedia(): String? {
        return when (config.videoMode){
            VideoMode.None -> null
            VideoMode.Streamed -> "flv"
            VideoMode.OnDeviceRendering -> "wav"
        }
    }

    private suspend fun getOrStartSession() : DefaultClientWebSocketSession {
        webSocketSession?.let {
            if (it.isActive){
                return it
            }
        }

        val domain = ensureProperUrl(config.url)
            .replace("http","ws")
        val url = "$domain/socket/pipeline/${config.key}"
        val userAgent = with(runtime) {
            "${ClientTarget.currentTarget.config.appName}/$version $systemName/$systemVersion"
        }
        logger.info("$LOG_PREFIX Connecting to ws: $url")
        // Any exception from renewal propagates to the callers, and process reports SessionExpired
        // as sessionExpiredError.
        if (authClient.isLoggedIn && !authClient.isAccessTokenValid){
            authClient.renewAccessToken()
        }

        val session = httpClient.webSocketSession(url) {
            header(HttpHeaders.UserAgent, userAgent)
        }
        LoggerV3.network("New socket connection established: $url")
        // The cache is set only after a successful handshake, so a failed connect leaves the old
        // value in place.
        webSocketSession = session

        return session
    }

    /**
     * Sends the trace and span ids of the given span context over the socket.
     */
    override suspend fun sessionTrace(spanContext: SpanContext) {
        // Failures are only logged, so a trace that cannot be sent never interrupts the caller.
        val session = try {
            getOrStartSession()
        } catch (e: Exception){
            LoggerV3.e("Could not start session", e)
            return
        }

        val traceId = spanContext.traceId
        val spanId = spanContext.spanId
        try {
            session.send(Frame.Text("#session-trace:traceId=$traceId" + ",spanId=$spanId"))
        } catch (e: Exception){
            LoggerV3.e("Could not send #session-trace",e)
            e.printStackTrace()
            return
        }
        LoggerV3.d("#session-trace sent successfully")
    }

    override suspend fun process(text: String, attributes: Map<String, Any>, outputItemHandler: OutputItemHandler) {
        val session = try {
            getOrStartSession()
        } catch (e: AuthException.SessionExpired){
            outputItemHandler.onItem(sessionExpiredError)
            return
        }catch (e: Exception){
            outputItemHandler.onItem(couldNotStartSessionError)
            return
        }

        // Cancelling the old scope stops the previous call's listener, so read errors are reported
        // only to the newest handler.
        webSocketScope.coroutineContext.cancel()
        webSocketScope = CoroutineScope(SupervisorJob())
        // Listens for incoming frames of the current session
        webSocketScope.launch {
            try {
                for (frame in session.incoming) {
                    if (frame is Frame.Text) {
                        logger.info("$LOG_PREFIX Received: ${frame.readText()}")
                    }
                }
            } catch (e: CancellationException) {
                // The next call cancelled this listener: no failure to report.
                throw e
            } catch (e: Exception) {
                // Any non-cancellation failure while reading frames is reported as
                // socketConnectionError.
                outputItemHandler.onItem(socketConnectionError)
            }
        }

        LoggerV3.input("Sending input: $text")
        logger.info("$LOG_PREFIX Sending input: $text")
        try {
            session.send(Frame.Text(text.ensureProperEnding()))
        } catch (e: Exception){
            LoggerV3.e("Socket sending error", e)
            e.printStackTrace()
            // If the exception has no message, the ErrorItem carries the text "null".
            outputItemHandler.onItem(ErrorItem(e.message.toString()))
        }
    }

    override suspend fun technicalReport(technicalReport: TechnicalReport) {
        try {
            val domain = ensureProperUrl(config.url)
            val url = "$domain/api/report"

            HttpStatement(
                client = httpClient,
                builder = HttpRequestBuilder().apply {
                    url(url)
                    headers {
                        append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
                    }
                    setBody(technicalReport)
                    method = HttpMethod.Post
                }
            ).execute {
                // Only 200 counts as success. Any other status, 201 or 204 included, is logged
                // with SendDiagnosticsFailedException.
                when (it.status) {
                    HttpStatusCode.OK -> {
                        logger.info("$LOG_PREFIX Technical report sent to server for turn: $technicalReport")
                    }
                    else -> {
                        LoggerV3.e("Could not send report to server", SendDiagnosticsFailedException)
                    }
                }
            }

        }catch (e: Exception){
            // Every exception, cancellation included, is caught and logged here, so reporting
            // never throws to the caller.
            LoggerV3.e("Could not send report to server", e)
        }
    }

    override suspend fun reset() {
        super.reset()
        LoggerV3.network("Reset")
        // Closing and clearing the cache makes the next getOrStartSession reconnect; the listener
        // scope is left running until the next process call cancels it.
        webSocketSession?.close()
        webSocketSession = null
    }

    /**
     * The launched Job is returned so callers can join or cancel it.
     */
    internal fun sendLatency(turnId: String) : Job {
        return diagnosticsScope.launch {
            logger.info("$LOG_PREFIX Sending latency for turn: $turnId")
        }
    }

    internal fun sendLogs(sessionId: String, turnId: String) : Job {
        return diagnosticsScope.launch {
            logger.info("$LOG_PREFIX Sending logs for session: $sessionId, turn: $turnId")
        }
    }

    companion object {
        const val LOG_PREFIX  = "ClientChannelV3:"
        /**
         * Matches text whose last character is ?, ! or . with no digit before it. For example,
         * "Hi." matches but "Pay 3." does not.
         */
        const val END_LINE_REGEX = ".*(?<!\\d)[?!.]$"

        /**
         * Shared instances, so every failure of one kind hands the handler the same object.
         */
        val couldNotStartSessionError = ErrorItem(errorMessage = Resources.strings.error.errorInvalidDomain)
        val socketConnectionError = ErrorItem(errorMessage = Resources.strings.error.errorSocketConnection)
        val sessionExpiredError = ErrorItem("session_expired")
    }
}
