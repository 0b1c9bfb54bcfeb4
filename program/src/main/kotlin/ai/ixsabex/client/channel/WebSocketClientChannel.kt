/*
 * Carries a conversation over a Ktor WebSocket: process sends the input as a text frame while a
 * background coroutine reads reply frames. Each reply frame goes to the parser, the reachability
 * monitor and the latency monitor. getSession opens the socket lazily and reuses it while it is
 * active; reset cancels reading and closes it. process cancels processScope's children before
 * launching, so each call replaces the earlier reader. Failures become handler items: auth errors,
 * start failures, close frames, timeouts (the input is replayed), end-of-stream (the turn is
 * ended) and send errors.
 */
package ai.ixsabex.client.channel

import ai.ixsabex.channel.item.AudioEndItem
import ai.ixsabex.channel.item.EndItem
import ai.ixsabex.channel.item.ErrorItem
import ai.ixsabex.client.auth.AuthException
import ai.ixsabex.client.common.LoggerV3
import ai.ixsabex.util.LoggerDelegate
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import io.opentelemetry.api.trace.SpanContext
import java.io.EOFException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Shared log prefix, also used by OutputItemParser.
 */
const val CHANNEL_LOG_PREFIX = "ClientChannel:"

class WebSocketClientChannel : ClientChannel() {

    /**
     * Never replaced; only its children are cancelled, so it stays usable for later turns.
     */
    private var processScope: CoroutineScope = CoroutineScope(SupervisorJob())

    private val logger by LoggerDelegate()
    private var _session: DefaultClientWebSocketSession? = null
    override suspend fun process(input: String) {
        // Null means opening failed, and getSession has already reported an error item unless it
        // was cancelled.
        val session = getSession() ?: return

        // Restarts connectivity observation on each turn.
        reachabilityMonitor.observeNetworkReachability()

        // Stops the earlier reader so two coroutines never take turns consuming the same incoming
        // frames.
        cancelProcessing()
        processScope.launch(Dispatchers.IO) {
            outputItemParser.clean()
            try {
                // "#exit" does not end this loop; only a close frame, an exception or a later
                // cancellation stops the reader.
                while (true) {
                    when (val response = session.incoming.receive()) {
                        // If the frame is text, parse it
                        is Frame.Text -> {
                            val msg = response.readText()

                            // Runs before parsing for every text frame.
                            reachabilityMonitor.checkProcessConnectionStability()

                            outputItemParser.parse(msg)

                            when {
                                // Audio stability is checked after the parser has passed the audio
                                // on.
                                msg.startsWith("#binary:") -> {
                                    reachabilityMonitor.checkAudioConnectionStability()
                                }
                                msg.startsWith("#audio-end") || msg.startsWith("#error") -> {
                                    latencyMonitor.clearLastBinaryMessageTimestamp()
                                }
                                msg.startsWith("#exit") -> {
                                    val parameters = msg.parseParameters("#exit:", "turn.id", "session.id")
                                    // Stores the session id from the exit tag; a missing key sets
                                    // it to null.
                                    sessionId = parameters["session.id"]
                                    latencyMonitor.clearLastBinaryMessageTimestamp()
                                    val turnId = parameters["turn.id"]
                                    sendDiagnostics(turnId)
                                }
                            }
                        }
                        // Handle close frame
                        is Frame.Close -> {
                            LoggerV3.e("Socket close frame received", Exception())
                            outputItemHandler.onOutputItemReceived(socketConnectionError)
                            // Nothing more comes on a closed socket.
                            return@launch
                        }
                        else -> {}
                    }

                }
            } catch (e: Exception) {
                LoggerV3.e("Socket connection error", e)
                // Cancellation from cancelProcessing or reset ends the reader without any item.
                if(e.isCancellationException()) {
                    LoggerV3.e("Cancellation exception", e)
                    return@launch
                } else if (e.isKtorTimeout()) {
                    LoggerV3.e("Timeout exception, restarting session", e)
                    outputItemHandler.clearOutputQueue()
                    // Drops queued output and replays the same input through process, which opens
                    // a session if needed and cancels this reader.
                    process(input)
                } else if (e is EOFException) {
                    LoggerV3.e("EOF exception, skipping turn", e)
                    // Ends the turn for the handler, then reset drops the session so the next
                    // process opens a new one.
                    outputItemHandler.onOutputItemReceived(AudioEndItem)
                    outputItemHandler.onOutputItemReceived(EndItem)
                    // Skip the turn by resetting the session
                    reset()
                } else {
                    // Handle connection error
                    LoggerV3.e("Unhandled stream error", e)
                    outputItemHandler.onOutputItemReceived(socketConnectionError)
                }
            }
        }
        try {
            logger.info("$CHANNEL_LOG_PREFIX Sending input: $input")
            latencyMonitor.onProcessingStart()
            val frame = Frame.Text(input.ensureProperInputEnding())
            session.send(frame)
        } catch (e: Exception) {
            // Handle connection error
            LoggerV3.e("Socket sending error", e)
            e.printStackTrace()
            // A null exception message becomes the text "null".
            outputItemHandler.onOutputItemReceived(ErrorItem(e.message.toString()))
        }
    }

    override suspend fun reset() {
        LoggerV3.network("Reset")
        // The reader is cancelled before the socket is closed.
        cancelProcessing()
        closeSession()
    }

    override suspend fun sessionTrace(spanContext: SpanContext) {
        val session  = getSession() ?: return

        val traceId = spanContext.traceId
        val spanId = spanContext.spanId

        try {
            logger.info("$CHANNEL_LOG_PREFIX Sending session trace")
            // Frame format is "#session-trace:traceId=<id>,spanId=<id>".
            session.send(Frame.Text("#session-trace:traceId=$traceId,spanId=$spanId"))
        } catch (e: Exception) {
            LoggerV3.e("Could not send #session-trace", e)
            e.printStackTrace()
        }
        LoggerV3.d("#session-trace sent successfully")

    }

    private suspend fun getSession(): DefaultClientWebSocketSession? {
        try {
            val openSession = _session
            // An inactive socket is not reused; a new one is opened below.
            if (openSession != null && openSession.isActive) {
                return openSession
            }

            // Tokens are refreshed only for a logged-in user, and the login state is checked again
            // before reading the token.
            if (authClient.isLoggedIn()) {
                authClient.refreshTokens()
            }

            val token = if (authClient.isLoggedIn()) {
                authClient.getAccessToken()?.token
            } else {
                null
            }

            logger.info("$CHANNEL_LOG_PREFIX Connecting to ws: ${sessionConfig.url}")

            // Headers come from sessionConfig at each connect; a Bearer header is added only when
            // a token was obtained.
            _session = httpClient.webSocketSession(sessionConfig.url) {
                headers {
                    sessionConfig.headers.forEach { (name, value) -> header(name, value) }

                    token?.let { header("Authorization", "Bearer $it") }
                }
            }
            return _session
        } catch (e: Exception) {
           // Cancellation is silent; session-expired and not-authenticated map to
           // sessionExpiredError, other errors to a start error.
           if(!e.isCancellationException()) {
               if (e is AuthException.SessionExpired || e is AuthException.NotAuthenticated) {
                   outputItemHandler.onOutputItemReceived(sessionExpiredError)
               } else {
                   LoggerV3.e("Could not start session", e)
                   outputItemHandler.onOutputItemReceived(buildCouldNotStartSessionError(e))
               }
           }
            return null
        }
    }

    private suspend fun closeSession() {
        // Also forgets the server's session id, so the next connection starts without it.
        _session?.close()
        _session = null
        sessionId = null
    }

    private fun cancelProcessing() {
        // cancelChildren, unlike cancel, leaves processScope able to launch the next reader.
        processScope.coroutineContext.cancelChildren()
    }

}
