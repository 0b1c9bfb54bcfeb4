package ai.ixsabex.client.channel

import ai.ixsabex.channel.item.ErrorItem
import ai.ixsabex.client.Client
import ai.ixsabex.client.ClientLifecycle
import ai.ixsabex.client.ClientLifecycleObserver
import ai.ixsabex.client.auth.OAuth2Client
import ai.ixsabex.client.common.AppConfig
import ai.ixsabex.client.common.LoggerV3
import ai.ixsabex.client.common.OutputItemHandler
import ai.ixsabex.client.model.ApplicationInfo
import ai.ixsabex.client.resources.Resources
import ai.ixsabex.common.configuredHttpClient

import io.ktor.client.HttpClient
import io.opentelemetry.api.trace.SpanContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Base class that will allow Clients to communicate with Ixsabex
 */
abstract class ClientChannel(
    val httpClient: HttpClient = configuredHttpClient(),
    val latencyMonitor: ClientChannelLatencyMonitor = ClientChannelLatencyMonitor(),
    private var diagnosticsScope: CoroutineScope = CoroutineScope(SupervisorJob()),
    protected val appConfig: AppConfig = Client.appConfig(),
    protected val authClient: OAuth2Client = Client.authClient()
) {
    protected var sessionId: String? = null
    /**
     * Passes a property reference rather than the current value, so the config reads whatever
     * sessionId holds at the time of use, which is still null before a session starts.
     */
    val sessionConfig = ClientSessionConfig(appConfig, this::sessionId)
    protected lateinit var outputItemHandler: OutputItemHandler
    protected lateinit var lifecycleObserver: ClientLifecycle
    protected lateinit var outputItemParser: OutputItemParser
    protected lateinit var reachabilityMonitor: ClientChannelReachabilityMonitor
    var applicationInfo: ApplicationInfo? = null

    /**
     * Allows to send user input to the channel
     * Should be called after setup function
     * @param input text from ASR or e.g. written in text client
     */
    open suspend fun process(input: String) {
        // The base check only verifies setup ran. Subclasses are expected to call super first and
        // then do the real sending, since this returns without doing anything when everything is
        // initialised.
        if (::outputItemHandler.isInitialized &&
            ::lifecycleObserver.isInitialized &&
            ::outputItemParser.isInitialized &&
            ::reachabilityMonitor.isInitialized
        ) {
            return
        }
        // Reached if any of the four lateinit fields is unset, which in practice means setup was
        // never called.
        throw Exception("ClientChannel was not initialized, use setup method before process!")
    }

    /**
     * Sets up channel and prepares it for processing.
     * Should be called before process function
     * @param outputItemHandler will be used to parse received output items from channel
     * @param lifecycleObserver will be used to notify about channel changes, defaults to ClientLifecycleObserver
     */
    fun setup(
        outputItemHandler: OutputItemHandler,
        lifecycleObserver: ClientLifecycle = ClientLifecycleObserver
    ) {
        this.outputItemHandler = outputItemHandler
        this.lifecycleObserver = lifecycleObserver
        // The parser and reachability monitor are built from the arguments, so calling setup again
        // replaces them all together and keeps them consistent with the new handler and observer.
        this.outputItemParser = OutputItemParser(outputItemHandler)
        this.reachabilityMonitor =
            ClientChannelReachabilityMonitor(lifecycleObserver, latencyMonitor)
    }

    /**
     * Sends the trace of the current session
     * @param spanContext trace context of the session
     */
    abstract suspend fun sessionTrace(spanContext: SpanContext)

    /**
     * Reset channel (e.g. clear or restore to defaults)
     */
    abstract suspend fun reset()

    protected fun sendDiagnostics(turnId: String?): Job {
        // Runs in its own supervisor scope, so a failing diagnostics job neither cancels the
        // caller nor stops other diagnostics jobs. The returned Job lets callers wait for it or
        // cancel it.
        return diagnosticsScope.launch {
            try {
                // Latency is sent before logs, and an exception from sendLatency skips sendLogs
                // for that turn.
                sendLatency(turnId)
                sendLogs(sessionId, turnId)
            } catch (e: Exception) {
                LoggerV3.e("Sending diagnostics", e)
                e.printStackTrace()
            }
        }
    }

    companion object {
        val socketConnectionError = ErrorItem(
            messageForUser = Resources.strings.error.errorSocketConnection
        )
        val sessionExpiredError = ErrorItem(errorCode = "session_expired")
        /**
         * A null throwable gives an empty errorCode instead of null.
         */
        fun buildCouldNotStartSessionError(throwable: Throwable? = null): ErrorItem {
            return ErrorItem(
                errorCode = throwable?.message.orEmpty(),
                messageForUser = Resources.strings.error.errorInvalidDomain,
                throwable = throwable
            )
        }
    }
}
