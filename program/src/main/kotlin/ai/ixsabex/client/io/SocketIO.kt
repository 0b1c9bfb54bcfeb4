/*
 * Adapts a Socket.IO client to the Socket interface: each connect call opens a new socket with the
 * given headers, forwards its events to the listener and returns a Connection that sends through
 * and closes that socket.
 */
package ai.ixsabex.client.io

import ai.ixsabex.io.Socket
import ai.ixsabex.util.base64Encoder
import io.socket.client.IO

class SocketIO(override val url: String, override val headers: Map<String, String>) : Socket {

    override fun connect(listener: Socket.Listener): Socket.Connection {
        return object : Socket.Connection {
            val socket = IO.socket(url, IO.Options().apply {
                // Each header becomes a one-element list, the form extraHeaders takes.
                extraHeaders = headers.mapValues { listOf(it.value) }
            })
            init {
                socket.on("connect") { listener.onConnect() }
                // A text event may carry several arguments; each is passed on separately.
                socket.on("text") {
                    it.forEach { message ->
                        listener.onText(message.toString())
                    }
                }
                socket.on("disconnect") { listener.onDisconnect() }
                socket.on("connect_error") {
                    listener.onError(it.joinToString())
                }
                socket.connect()
            }

            override fun send(text: String) {
                socket.emit("text", text)
            }
            // Binary payloads travel as base64 text with a marker prefix
            override fun send(bytes: ByteArray) {
                send("#binary:${base64Encoder.encodeToString(bytes)}")
            }
            override fun close() {
                socket.close()
            }
        }
    }

    /**
     * Closes nothing; each connection closes its own socket.
     */
    override fun close() {
    }
}
