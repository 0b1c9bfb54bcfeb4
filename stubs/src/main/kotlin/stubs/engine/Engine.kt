/*
 * Stand-in for the engine (the pipeline server), which is not part of this program. It speaks the
 * wire protocol the clients use, on localhost only, and answers each turn from the text it received.
 */
package stubs.engine

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOServer
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readBytes
import io.ktor.websocket.readText
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.runBlocking

/**
 * Serves HTTP and the WebSocket on [port], Socket.IO on [ioPort]; both on 127.0.0.1.
 */
class Engine(val port: Int = 9010, val ioPort: Int = 9011) : AutoCloseable {

    /** Turn logs the clients posted, by turn id, as their JSON text. */
    val turnLogs = ConcurrentHashMap<String, String>()

    /** Every text the clients sent, as received. */
    val received = ConcurrentLinkedQueue<String>()

    /** Audio the clients streamed, block by block. */
    val audio = ConcurrentLinkedQueue<ByteArray>()

    private lateinit var http: ApplicationEngine
    private lateinit var io: SocketIOServer

    fun start(): Engine {
        http = embeddedServer(CIO, port = port, host = HOST) {
            install(WebSockets)
            routing {
                webSocket("/socket/pipeline/{key}") {
                    val conversation = Conversation(
                        call.parameters["key"] ?: "default",
                        call.request.headers["X-Device-Id"],
                        call.request.headers["X-Output-Media"],
                        call.request.headers["X-Output-Sample-Rate"]?.toIntOrNull(),
                        { runBlocking { outgoing.send(Frame.Binary(true, it)) } }
                    ) { runBlocking { outgoing.send(Frame.Text(it)) } }
                    for (frame in incoming) {
                        // The trace context a client sends before its input gets no reply.
                        if (frame is Frame.Text) frame.readText().also { received += it }
                            .takeUnless { it.startsWith("#session-trace:") }?.let(conversation::onText)
                        if (frame is Frame.Binary) conversation.onBytes(frame.readBytes().also { audio += it })
                    }
                }
                post("/api/log/turn/{id}") {
                    val id = call.parameters["id"]!!
                    turnLogs[id] = call.receiveText()
                    println("Turn log $id: ${turnLogs[id]}")
                    call.respond(HttpStatusCode.OK)
                }
                clientEndpoints()
            }
        }.start(wait = false)
        io = SocketIOServer(Configuration().apply {
            hostname = HOST
            port = ioPort
            socketConfig.isReuseAddress = true
        })
        val conversations = ConcurrentHashMap<UUID, Conversation>()
        io.addNamespace("/socket/io/pipeline").apply {
            addConnectListener { client ->
                conversations[client.sessionId] = Conversation(
                    client.handshakeData.getSingleUrlParam("key") ?: "default",
                    client.handshakeData.httpHeaders["X-Device-Id"],
                    client.handshakeData.httpHeaders["X-Output-Media"],
                    client.handshakeData.httpHeaders["X-Output-Sample-Rate"]?.toIntOrNull()
                ) { client.sendEvent("text", it) }
            }
            addDisconnectListener { conversations.remove(it.sessionId) }
            addEventListener("text", String::class.java) { client, text, _ ->
                received += text
                // The client's audio comes as "#binary:" text here.
                if (text.startsWith("#binary:")) {
                    conversations[client.sessionId]?.onBytes(Base64.getDecoder().decode(text.substring(8)).also { audio += it })
                } else {
                    conversations[client.sessionId]?.onText(text)
                }
            }
        }
        io.start()
        println("Engine stand-in: http://$HOST:$port (WebSocket /socket/pipeline/{key}), Socket.IO on port $ioPort")
        return this
    }

    override fun close() {
        io.stop()
        http.stop(100, 1000)
    }

    companion object {
        const val HOST = "127.0.0.1"
    }
}

fun main() {
    Engine(
        System.getProperty("engine.port", "9010").toInt(),
        System.getProperty("engine.io.port", "9011").toInt()
    ).start()
    Thread.currentThread().join()
}
