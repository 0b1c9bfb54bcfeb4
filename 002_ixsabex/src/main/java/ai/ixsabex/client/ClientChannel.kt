/*
 * Provides the shared HTTP layer for a client channel: subclasses implement session tracing, text
 * processing and technical reports, while this class sends channel events by PUT, tracks the
 * session ID the server returns, and turns network and HTTP failures into Result errors. Each send
 * carries headers taken from the config plus the current session ID, and any X-Session-Id in the
 * response replaces that ID. Log flushing and reset depend on the ID, since logs are only sent
 * while a session exists, so reset flushes them before clearing it. The avatar manifest is fetched
 * separately and stored in the config.
 */
package ai.ixsabex.client

import ai.ixsabex.channel.event.ChannelEvent
import ai.ixsabex.channel.event.LogEvent
import ai.ixsabex.channel.event.ResponseEvent
import ai.ixsabex.channel.item.ErrorItem
import ai.ixsabex.client.diagnostics.LoggerV3
import ai.ixsabex.client.model.AvatarManifest
import ai.ixsabex.client.model.TechnicalReport
import ai.ixsabex.client.resources.Resources
import ai.ixsabex.util.Logger
import ai.ixsabex.util.LoggerDelegate
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.opentelemetry.api.trace.SpanContext
import kotlinx.coroutines.CancellationException

abstract class ClientChannel(
    protected val httpClient: HttpClient,
    protected val config: ClientConfig
) {

    protected val networkLogger: ClientNetworkLogger
        get() = ClientNetworkLogger

    protected val logger: Logger by LoggerDelegate()

    /**
     * True both before any response has supplied a session ID and after resetSessionId clears it.
     */
    val hasSessionEnded get() = sessionId == null

    /**
     * Set from the X-Session-Id response header in send and cleared by resetSessionId; subclasses
     * may also set it.
     */
    var sessionId: String? = null
        protected set

    /**
     * Reset sets this back to false; nothing in this class sets it to true.
     */
    var isProcessing: Boolean = false

    /**
     * Every Exception ends as a Result.Error; only CancellationException and non-Exception
     * throwables propagate to the caller.
     */
    private suspend fun send(
        event: ChannelEvent
    ): Result<ResponseEvent> {
        val url = "${config.url}/client?sendResponseItems=yes"

        logger.info("Sending $event to $url")

        return try {
            try {
                try {
                    val response = httpClient.put(url) {
                        headers {
                            append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
                            append(HttpHeaders.AcceptLanguage, config.locale.toLanguageTag())
                            append("X-Time-Zone", config.zoneId.id)
                            append("X-Key", config.key)
                            append("X-Device-Id", config.deviceId)
                            append("X-Video-Mode", config.videoMode.name)
                            // With no session yet the header is sent empty, and the response
                            // header may then supply an ID.
                            append("X-Session-Id", sessionId ?: "")
                        }
                        setBody(event)
                    }

                    // Only a header that is present updates the ID, so a response without it keeps
                    // the current session.
                    response.headers["X-Session-Id"]?.let {
                        sessionId = it
                        logger.info("Session ID = $sessionId")
                    }
                    response.resultsTo<ResponseEvent>()
                } catch (e: Throwable) {
                    // Exceptions are matched by simple class name, so subclasses with other names
                    // fall through; a ResponseException or CancellationException is rethrown here
                    // so that the outer catches handle it.
                    when (e::class.simpleName) {
                        "UnknownHostException",
                        "ConnectException",
                        "IOException",
                        "SocketTimeoutException",
                        "SocketException",
                        "SSLException",
                        "HttpRequestTimeoutException",
                        "NoRouteToHostException",
                        -> return Result.Error(CommonError.NoNetworkConnection(e))
                        else -> throw e
                    }
                }
            } catch (e: ResponseException) {

                val errorBody = e.getError()
                // The status class comes from integer division, for example 404 / 100 = 4 and 503
                // / 100 = 5.
                val errorType = e.response.status.value / 100

                // Unauthorized
                if (e.response.status == HttpStatusCode.Unauthorized) {
                    // The 401 check comes before the 4xx branch, so it yields Unauthorized instead
                    // of a ClientErrorException.
                    Result.Error(CommonError.Unauthorized(e.cause))
                }

                // Client error
                else if (errorType == 4) {
                    // Exceptions thrown in this catch leave the middle try and are handled by the
                    // outermost try's catches.
                    throw ClientErrorException(e.response, errorBody)
                }

                // Server error
                else if (errorType == 5) {
                    throw ServerErrorException(e.response, errorBody)
                }

                // Unknown error
                else {
                    throw e
                }
            }

        } catch (ex: ClientErrorException) {
            ex.printStackTrace()
            try {
                // If the body cannot be read as an ErrorItem, the fallback still reports the stack
                // trace as an UnknownError.
                val errorItem = ex.response.body<ErrorItem>()
                Result.Error(
                    ClientError.Common(
                        error = errorItem,
                        throwable = ex.stackTraceToString(),
                        tags = ex.cause
                    )
                )
            } catch (e: Exception) {
                Result.Error(
                    ClientError.UnknownError(
                        message = ex.stackTraceToString(),
                        tags = ex.cause
                    )
                )
            }
        } catch (ex: ServerErrorException) {
            ex.printStackTrace()
            try {
                val errorItem = ex.response.body<ErrorItem>()
                Result.Error(
                    ClientError.Common(
                        error = errorItem,
                        throwable = ex.stackTraceToString(),
                        tags = ex.cause
                    )
                )
            } catch (e: Exception) {
                Result.Error(
                    ClientError.UnknownError(
                        message = ex.stackTraceToString(),
                        tags = ex.cause
                    )
                )
            }
        } catch (ex: CancellationException) {
            // A cancelled caller is no outage: the cancellation goes on.
            throw ex
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Any other exception, including a ResponseException outside 4xx and 5xx that was
            // rethrown above, is reported as a server outage.
            Result.Error(ClientError.ServerOutage(throwable = ex.stackTraceToString(), tags = ex.cause))
        }
    }

    abstract suspend fun sessionTrace(
        spanContext: SpanContext
    )

    abstract suspend fun process(
        text: String,
        attributes: Map<String, Any> = mapOf(),
        outputItemHandler: OutputItemHandler
    )

    abstract suspend fun technicalReport(
        technicalReport: TechnicalReport
    )

    open suspend fun syncAvatarManifest() {

        val url = ClientDefaults.resourcesBaseUrl + "/avatar/index.json"
        // Exceptions from the request or from decoding become an UnknownError, so they are not
        // propagated to the caller.
        val result: Result<AvatarManifest> = try {
            val response = httpClient.get(url){
                headers {
                    syncAvatarManifestHeaders.forEach {
                        append(it.key, it.value)
                    }
                }
            }
            response.resultsTo<AvatarManifest>()
        } catch (e: Exception) {
            Result.Error(ClientError.UnknownError(tags = e))
        }

        when (result) {

            is Result.Success -> {
                // A successful fetch replaces the manifest held in the shared config; on failure
                // the previous value stays.
                config.avatarManifest = result.data
                LoggerV3.d("Avatar manifest has been updated")
            }

            is Result.Error -> {
                LoggerV3.e("Could not load avatar manifest", Exception(result.error.throwable))
            }
        }
    }

    open suspend fun reset() {
        // Logs go out before the ID is cleared, because sendLog sends nothing without a session
        // ID.
        sendLog()
        resetSessionId()
        isProcessing = false
    }

    suspend fun sendLog() {
        if (ClientLog.entries.isNotEmpty()) {
            if (sessionId != null) {
                // The send result is not inspected; the entries are cleared once send returns.
                send(LogEvent(ClientLog.entries, includeVideoReplays = true))
                ClientLog.clear()
            }
        }
    }

    fun resetSessionId() {
        sessionId = null
    }

    override fun toString(): String {
        return "ChannelClient(appConfig=$config, sessionId=$sessionId)"
    }

    companion object {
        /**
         * Built once with the companion object from the localized outage message string.
         */
        val outageError = ErrorItem(message = Resources.strings.error.errorOutageMessage)
    }
}
