/*
 * Adapts an OkHttp WebSocket to the Socket interface. connect builds a request from url and
 * headers, opens the socket and passes OkHttp's callbacks on to the given Socket.Listener. The
 * Connection it returns sends text or binary frames and closes with the normal status 1000. All
 * connections of one instance share one OkHttpClient, so close belongs after its connections are
 * done.
 */
package ai.ixsabex.client.io

import ai.ixsabex.io.Socket
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

/**
 * Socket over an OkHttp WebSocket: text frames carry text, binary frames carry bytes.
 */
class OkHttpSocket(override val url: String, override val headers: Map<String, String>) : Socket {

    /**
     * The five-minute read timeout bounds how long a socket may wait for incoming data.
     */
    private val httpClient = OkHttpClient.Builder()
        .readTimeout(Duration.ofMinutes(5))
        .build()

    override fun connect(listener: Socket.Listener): Socket.Connection {
        val request = Request.Builder().url(url).apply {
            headers.forEach { (name, value) -> header(name, value) }
        }.build()
        val webSocket = httpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = listener.onConnect()

            override fun onMessage(webSocket: WebSocket, text: String) = listener.onText(text)

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) = listener.onBytes(bytes.toByteArray())

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) =
                listener.onError(t.message ?: t.toString())

            // Answers the server's close with its own 1000 close, then reports the disconnect;
            // failures reach only onError, never onDisconnect.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
                listener.onDisconnect()
            }
        })
        return object : Socket.Connection {
            override fun send(text: String) {
                webSocket.send(text)
            }

            override fun send(bytes: ByteArray) {
                webSocket.send(bytes.toByteString())
            }

            override fun close() {
                webSocket.close(1000, null)
            }
        }
    }

    /**
     * Stops the client's threads once its connections are closed.
     */
    override fun close() {
        httpClient.dispatcher.executorService.shutdown()
        httpClient.connectionPool.evictAll()
    }
}
