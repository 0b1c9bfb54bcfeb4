/*
 * Sends a user's text to a server as a streamed HTTP PUT and passes each decoded item to an
 * OutputItemHandler as it arrives. process blocks overlapping calls through isProcessing and calls
 * sendInput. sendInput builds an InputEvent with attributes and a trace context, then hands it to
 * sendStreamed, which reads the body line by line and decodes one event each time it reaches a
 * line that is exactly "}". Streamed items go out at once through handle, and the final
 * ResponseEvent's items are delivered afterwards by process. The session id comes from a response
 * header and is sent back on the next request, while every failure is turned into a ClientError
 * result instead of being thrown.
 */
package ai.ixsabex.client

import ai.ixsabex.Input
import ai.ixsabex.Response
import ai.ixsabex.Transcript
import ai.ixsabex.channel.command.Attribute
import ai.ixsabex.channel.command.SessionEnd
import ai.ixsabex.channel.event.ChannelEvent
import ai.ixsabex.channel.event.ErrorEvent
import ai.ixsabex.channel.event.InputEvent
import ai.ixsabex.channel.event.OutputItemEvent
import ai.ixsabex.channel.event.ResponseEvent
import ai.ixsabex.channel.event.ResponseItemEvent
import ai.ixsabex.channel.item.EndItem
import ai.ixsabex.channel.item.ErrorItem
import ai.ixsabex.channel.item.HomeItem
import ai.ixsabex.channel.item.OutputItem
import ai.ixsabex.channel.item.SessionEndItem
import ai.ixsabex.client.model.TechnicalReport
import ai.ixsabex.common.sharedSerializer
import ai.ixsabex.outputItems
import ai.ixsabex.runtime
import ai.ixsabex.telemetry.Telemetry
import ai.ixsabex.telemetry.encodeTrace
import ai.ixsabex.util.Log

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.preparePut
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.ByteReadChannel
import io.opentelemetry.api.trace.SpanContext

import java.util.concurrent.CancellationException

import kotlinx.datetime.Clock
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

class ClientChannelV2(httpClient: HttpClient, config: ClientConfig) : ClientChannel(httpClient, config) {

    /**
     * Sent as the FirstInAppSession attribute on each input; it turns false once a second HomeItem
     * is seen and never becomes true again in this instance.
     */
    private var firstInAppSession = true
    /**
     * Counts only HomeItems delivered from the final response in process, not those passed through
     * handle while streaming.
     */
    private var homeItemsCount = 0

    override suspend fun sessionTrace(spanContext: SpanContext) {
        // no-op for this channel
    }

    override suspend fun technicalReport(technicalReport: TechnicalReport) {
        // no-op for this channel
    }

    /**
     * If a request is already running, returns at once with no handler calls and no log upload.
     */
    override suspend fun process(text: String, attributes: Map<String, Any>, outputItemHandler: OutputItemHandler) {
        if (isProcessing) {
            return
        }

        val logStartTime = Clock.System.now()
        // Reset on both result branches before any handler call, so a handler may start a new
        // process call from inside onItem.
        isProcessing = true
        when (val result = sendInput(text, attributes, outputItemHandler)) {
            is Result.Success -> {
                isProcessing = false

                val response = result.data.response
                networkLogger.log(text, attributes, response.items, logStartTime)

                // Each response item can expand into several output items through the outputItems
                // extension.
                for (item in response.items) {
                    for (outputItem in item.outputItems) {
                        outputItemHandler.onItem(outputItem)
                        if (outputItem is HomeItem) {
                            // Example: the first HomeItem makes the count 1 and the flag stays
                            // true; the second makes it 2 and the flag becomes false.
                            homeItemsCount++
                            if (homeItemsCount > 1) {
                                firstInAppSession = false
                            }
                        }
                    }
                }
                if (response.sessionEnded) {
                    logger.info("Session ended")
                    // The session-end item comes before EndItem, so EndItem is the last item of
                    // every successful exchange.
                    outputItemHandler.onItem(SessionEndItem(SessionEnd(false)))
                }
                outputItemHandler.onItem(EndItem)
                // Reports the session id that sendStreamed may have just replaced from the
                // X-Session-Id header.
                outputItemHandler.onSessionIdUpdated(sessionId)
            }
            is Result.Error -> {
                isProcessing = false
                ClientLog.addError(result.error)
                // A cancelled request sends the handler nothing, not even EndItem; unknown errors
                // get the same outageError as outages.
                when (result.error) {
                    is ClientError.Common -> {
                        outputItemHandler.onItem(result.error.errorItem)
                    }
                    is ClientError.ServerOutage -> {
                        ClientLog.errorLogs.add("message: ${result.error.message} stackTrace: ${result.error.throwable?.stackTraceToString()}")
                        outputItemHandler.onItem(outageError)
                    }
                    is ClientError.UnknownError -> {
                        outputItemHandler.onItem(outageError)
                    }
                    is ClientError.RequestCancelled -> {
                    }
                }
            }
        }
        // Runs after either result branch but is skipped when the call returned early because a
        // request was already in progress.
        if (config.sendLogs) {
            sendLog()
        }
    }

    /**
     * With the default null handler, streamed items are dropped, but the final ResponseEvent is
     * still returned.
     */
    suspend fun sendInput(text: String, attributes: Map<String, Any>, outputItemHandler: OutputItemHandler? = null): Result<ResponseEvent> {
        val span = Telemetry.suspendableTrace.startSpan("ClientChannel.sendInput")
        val transcript = Transcript(text, 0f)
        // Client type, device type and the first-session flag are included in every request.
        val attrs = mutableMapOf<String, JsonElement>(
            Attribute.ClientType.text to JsonPrimitive(runtime.clientType),
            Attribute.DeviceType.text to JsonPrimitive(runtime.deviceType),
            Attribute.FirstInAppSession.text to JsonPrimitive(firstInAppSession)
        )
        if (config.primaryPersonaId != null) {
            attrs[Attribute.PrimaryPersonaId.text] = JsonPrimitive(config.primaryPersonaId)
        }
        // Caller attributes are written after the defaults, so a key that matches a default
        // replaces it; values that are not numbers, strings or booleans are sent as their toString
        // text.
        for ((key, value) in attributes) {
            attrs[key] = when (value) {
                is Number -> JsonPrimitive(value)
                is String -> JsonPrimitive(value)
                is Boolean -> JsonPrimitive(value)
                else -> JsonPrimitive(value.toString())
            }
        }
        val input = Input(locale = config.locale, transcript = transcript, attributes = attrs)
        val inputEvent = InputEvent(input, traceContext = encodeTrace(span.spanContext))
        // sendStreamed returns errors as results instead of throwing, so the span is ended in
        // those cases too.
        val result = sendStreamed(inputEvent, outputItemHandler)
        span.end()
        return result
    }

    private suspend fun sendStreamed(event: ChannelEvent, outputItemHandler: OutputItemHandler?): Result<ResponseEvent> {
        val parentSpan = Telemetry.suspendableTrace.startSpan("ClientChannel.sendStreamed")
        val start = Clock.System.now()
        val path = "/client"
        // Asks the server to stream ResponseItemEvents as well as the final response.
        val query = "?sendResponseItems=yes"
        val url = "${config.url}$path$query"
        logger.info("Sending $event (traceId=${parentSpan.spanContext.traceId}, spanId=${parentSpan.spanContext.spanId}) to $url")

        parentSpan.setAttribute("url", url)
        parentSpan.setAttribute("event", sharedSerializer.encodeToString(ChannelEvent.serializer(), event))

        val resultBody = StringBuilder()
        // Returned unchanged, with no items, when the stream never contains a ResponseEvent.
        var body = ResponseEvent(Response(emptyList()))

        try {
            val statement = httpClient.preparePut(url) {
                headers {
                    append("Content-Type", "application/json")
                    append("Accept-Language", config.locale.toLanguageTag())
                    append("X-Time-Zone", config.zoneId.id)
                    append("X-Key", config.key)
                    append("X-Device-Id", config.deviceId)
                    append("X-Video-Mode", config.videoMode.name)
                    // On the first request no session id is known yet, so the header is sent
                    // empty.
                    append("X-Session-Id", sessionId ?: "")
                    append("X-Tts-Enabled", config.ttsEnabled.toString())
                }
                setBody(event)
            }
            statement.execute { response ->
                response.headers["X-Session-Id"]?.let {
                    sessionId = it
                    logger.info("Session ID = $sessionId")
                }

                val channel: ByteReadChannel = response.bodyAsChannel()

                // Lines are joined without separators until a line that is exactly "}" appears, so
                // an event written on a single line, or one whose closing brace shares a line, is
                // never decoded on its own.
                while (!channel.isClosedForRead) {
                    val line = channel.readUTF8Line(Int.MAX_VALUE) ?: break
                    resultBody.append(line)
                    if (line == "}") { // assuming we fetch one item at a time
                        try {
                            // each processing of each response item needs to be in separate span
                            val trace = Telemetry.suspendableTrace.startSpan(parentSpan, "ClientChannel.sendStreamed:ResponseItemEvent")
                            trace.setAttribute("payload", resultBody.toString())
                            val streamedValue = sharedSerializer.decodeFromString(ChannelEvent.serializer(), resultBody.toString())
                            ClientLog.add("ClientChannel: Received event $streamedValue")
                            when (streamedValue) {
                                is OutputItemEvent -> handle(streamedValue.outputItem, outputItemHandler)
                                is ResponseItemEvent -> {
                                    // Logged with the input text when the event is an InputEvent,
                                    // otherwise with an empty string.
                                    networkLogger.log((event as? InputEvent)?.input?.transcript?.text ?: "", emptyMap(), listOf(streamedValue.responseItem), start)
                                    for (outputItem in streamedValue.responseItem.outputItems) {
                                        handle(outputItem, outputItemHandler)
                                    }
                                }
                                is ResponseEvent -> {
                                    // Decoded a second time to get the concrete ResponseEvent type
                                    // that the result carries.
                                    body = sharedSerializer.decodeFromString(ResponseEvent.serializer(), resultBody.toString())
                                }
                                is ErrorEvent -> handle(ErrorItem(streamedValue.text, streamedValue.source), outputItemHandler)
                                else -> {
                                    ClientLog.add("ClientChannel: Unsupported event of type ${streamedValue::class.simpleName}", Log.Entry.Level.WARN)
                                }
                            }
                            trace.end()
                        } catch (e: Exception) {
                            ClientLog.add("Exception ${e::class.simpleName} when receiving response from server: ${e.message}", Log.Entry.Level.ERROR)
                            e.printStackTrace()
                        } finally {
                            // Clearing the buffer here, even after a failure, keeps the next
                            // event's lines from being appended to the previous text.
                            resultBody.clear()
                        }
                    }
                }
            }
        } catch (ex: ClientErrorException) {
             try {
                val errorItem: ErrorItem = ex.response.body()
                ClientLog.add("ClientChannel: Received error item $errorItem")
                return Result.Error(ClientError.Common(errorItem, ex.stackTraceToString()))
            } catch (e: Exception) {
                ClientLog.add("ClientChannel: Received error (unknown)")
                return Result.Error(ClientError.UnknownError(ex.stackTraceToString(), ex.cause))
            }
        } catch (ex: ServerErrorException) {
             try {
                val errorItem: ErrorItem = ex.response.body()
                 ClientLog.add("ClientChannel: Received error (common)")
                return Result.Error(ClientError.Common(errorItem, ex.stackTraceToString()))
             } catch (e: Exception) {
                 ClientLog.add("ClientChannel: Received error (unknown)")
                 return Result.Error(ClientError.UnknownError(ex.stackTraceToString(), ex.cause))
             }
        } catch (ex: CancellationException) {
            ex.printStackTrace()
            ClientLog.add("ClientChannel: Request cancelled")
            return Result.Error(ClientError.RequestCancelled(ex.stackTraceToString(), ex.cause))
        } catch (ex: Exception) {
            ex.printStackTrace()
            ClientLog.add("ClientChannel: Received error (server outage)")
            return Result.Error(ClientError.ServerOutage(ex.stackTraceToString(), ex.cause))
        } finally {
            // Ends the parent span on success, on every error return and on any exception.
            parentSpan.end()
        }
        return Result.Success(body)
    }

    /**
     * Wraps each handler call in its own span named after the item's class, falling back to
     * "UnknownItem" when the class has no simple name.
     */
    fun handle(outputItem: OutputItem, outputItemHandler: OutputItemHandler?) {
        val processItemSpan = Telemetry.suspendableTrace.startSpan("ClientChannel.sendStreamed:${outputItem::class.simpleName ?: "UnknownItem"}")
        outputItemHandler?.onItem(outputItem)
        processItemSpan.end()
    }
}
