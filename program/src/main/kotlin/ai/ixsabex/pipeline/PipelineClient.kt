/*
 * Bridges a socket connection to a reactive stream. The client registers itself as the listener on
 * construction and turns each incoming text frame into an item, a completion or an error on a
 * single-subscriber sink, which it exposes as this Flux. Outgoing strings or serialized elements
 * go over the same connection, and close closes it.
 */
package ai.ixsabex.pipeline

import ai.ixsabex.io.Socket
import ai.ixsabex.type.Command
import ai.ixsabex.type.Element
import ai.ixsabex.util.Logger
import ai.ixsabex.util.LoggerDelegate
import com.fasterxml.jackson.databind.ObjectMapper
import reactor.core.CoreSubscriber
import reactor.core.publisher.Flux
import reactor.core.publisher.Sinks

class PipelineClient<O>(
    socket: Socket,
    private val mapper: ObjectMapper,
    private val outputType: Class<out O>,
    private val completeType: CompleteType
) : Flux<O>(), Socket.Listener, AutoCloseable {

    enum class CompleteType {
        OnExit, OnSessionShouldEnd
    }

    /**
     * Unicast allows only one subscriber, and items that arrive before it subscribes are buffered
     * until then.
     */
    private val sink: Sinks.Many<O> = Sinks.many().unicast().onBackpressureBuffer<O>()

    private val logger: Logger by LoggerDelegate()

    /**
     * Declared after sink and logger so both are initialized if callbacks fire while connecting.
     */
    private val connection = socket.connect(this)

    override fun subscribe(subscriber: CoreSubscriber<in O>) {
        sink.asFlux().subscribe(subscriber)
    }

    override fun close() = connection.close()

    fun send(input: String) {
        logger.info("Sending: $input")
        connection.send(input)
    }

    fun send(input: Element) = send(mapper.writeValueAsString(input))

    override fun onConnect() {
        logger.info("Connected")
    }

    override fun onText(text: String) {
        logger.info("Received: $text")
        (if (outputType == String::class.java) text else mapper.readValue(text, outputType)).let {
            // Completion markers are not emitted as items. For example, with OnExit the text
            // "#exit:done" completes the stream, while a sessionShouldEnd command passes through
            // as an ordinary item.
            if (completeType == CompleteType.OnSessionShouldEnd && (
                (it is String && it == SESSION_END) ||
                    (it is Command && it.name == "sessionShouldEnd")
            ))
                complete()
            else if (completeType ==  CompleteType.OnExit && (
                    (it is String && it.startsWith("#exit:")) ||
                        (it is Command && it.name == "exit")
                ))
                complete()
            else if ((it is String && it.startsWith("#error:")) ||
                (it is Command && it.name == "error")) {
                sink.tryEmitError(IllegalStateException("Pipeline error")).orThrow()
            } else
                sink.tryEmitNext(it as O).orThrow()
        }
    }

    /**
     * Binary frames are not handled, so any byte callback throws.
     */
    override fun onBytes(bytes: ByteArray): Nothing {
        error("Byte array not supported")
    }

    override fun onError(message: String) {
        sink.tryEmitError(IllegalStateException(message)).orThrow()
    }

    /**
     * Disconnect completes the stream, unless a marker already ended it.
     */
    override fun onDisconnect() {
        logger.info("Disconnected")
        sink.tryEmitComplete()
    }

    private fun complete() {
        sink.tryEmitComplete().orThrow()
        logger.info("Completed")
    }
}
