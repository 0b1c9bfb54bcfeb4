/*
 * Tests PipelineClient, a Flux over a Socket that sends inputs and emits what the other side
 * returns until an end marker. Two tests run a real turn against the stub Engine, over plain
 * WebSocket and over Socket.IO. The engine is started once for the class. The other tests use
 * FakeSocket, which records sent text and captures the listener. The test then pushes text,
 * disconnects and errors straight into the client to check which markers complete the stream,
 * which fail it, and that both string and JSON element payloads work.
 */
package ai.ixsabex.pipeline

import ai.ixsabex.freePort
import ai.ixsabex.client.io.OkHttpSocket
import ai.ixsabex.client.io.SocketIO
import ai.ixsabex.client.objectMapper
import ai.ixsabex.io.Socket
import ai.ixsabex.type.Command
import ai.ixsabex.type.OutputElement
import ai.ixsabex.type.OutputToken
import java.time.Duration
import java.util.UUID
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import stubs.engine.Engine

/**
 * One instance serves every test, so the non-static BeforeAll and AfterAll methods start and close
 * the same engine.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PipelineClientTest {

    /**
     * Separate free ports for the WebSocket and the Socket.IO endpoints.
     */
    private val engine = Engine(freePort(), freePort())

    @BeforeAll
    fun start() {
        engine.start()
    }

    @AfterAll
    fun stop() = engine.close()

    @Test
    fun `a turn over the WebSocket`() =
        turn(OkHttpSocket("ws://127.0.0.1:${engine.port}/socket/pipeline/demo", mapOf("X-Device-Id" to "d1")))

    @Test
    fun `a turn over Socket-IO`() =
        turn(SocketIO("http://127.0.0.1:${engine.ioPort}/socket/io/pipeline?key=demo", mapOf("X-Device-Id" to "d1")))

    /**
     * The Flux gives what the engine sends for the turn and completes on its "#exit".
     */
    private fun turn(socket: Socket) {
        // OnExit makes the Flux complete on the #exit marker. The block below waits at most 15
        // seconds for it.
        val client = PipelineClient(socket, objectMapper, String::class.java, PipelineClient.CompleteType.OnExit)
        client.send("hello there.")
        val received = client.collectList().block(Duration.ofSeconds(15))!!
        client.close()
        socket.close()
        // The first reply echoes the transcript. The rest are answer fragments that only read as a
        // sentence when joined.
        assertEquals("#transcript:text=hello there.", received.first())
        assertEquals("You have said 2 words: hello there.", received.drop(1).joinToString(""))
    }

    /**
     * A socket whose connection records what is sent; the test plays the engine through the listener.
     */
    private class FakeSocket : Socket {
        /**
         * Set inside connect, which the tests rely on happening while PipelineClient is
         * constructed, since they use the listener right after.
         */
        lateinit var listener: Socket.Listener
        val sent = mutableListOf<String>()
        override val url = "fake"
        override val headers = mapOf<String, String>()
        override fun connect(listener: Socket.Listener) = object : Socket.Connection {
            init { this@FakeSocket.listener = listener }
            override fun send(text: String) { sent += text }
            override fun send(bytes: ByteArray) = error("not sent")
            override fun close() {}
        }
        override fun close() {}
    }

    @Test
    fun `the end markers complete the stream and a later disconnect is harmless`() {
        val onExit = FakeSocket()
        val exitClient = PipelineClient(onExit, objectMapper, String::class.java, PipelineClient.CompleteType.OnExit)
        // With OnExit, #sessionShouldEnd passes through as data and #exit completes the stream
        // without being emitted. The later disconnect changes nothing.
        onExit.listener.onText("#sessionShouldEnd")
        onExit.listener.onText("#exit:turn.id=1")
        onExit.listener.onDisconnect()
        assertEquals(listOf("#sessionShouldEnd"), exitClient.collectList().block())

        val onEnd = FakeSocket()
        val endClient = PipelineClient(onEnd, objectMapper, String::class.java, PipelineClient.CompleteType.OnSessionShouldEnd)
        // OnSessionShouldEnd swaps the roles: #exit is data and #sessionShouldEnd completes the
        // stream.
        onEnd.listener.onText("#exit:turn.id=1")
        onEnd.listener.onText("#sessionShouldEnd")
        onEnd.listener.onDisconnect()
        assertEquals(listOf("#exit:turn.id=1"), endClient.collectList().block())
    }

    @Test
    fun `elements travel as JSON and an exit command completes the stream`() {
        val socket = FakeSocket()
        val client = PipelineClient(socket, objectMapper, OutputElement::class.java, PipelineClient.CompleteType.OnExit)
        val sessionId = UUID.randomUUID()
        client.send(OutputToken(sessionId, null, "Hi"))
        // The text the client sent is played back as the engine's answer, so the element makes a
        // full JSON round trip.
        socket.listener.onText(socket.sent.single())
        // A Command named exit completes an element stream, as the #exit marker does for strings.
        socket.listener.onText(objectMapper.writeValueAsString(Command(sessionId, null, "exit")))
        val token = assertIs<OutputToken>(client.collectList().block()!!.single())
        assertEquals("Hi" to sessionId, token.text to token.sessionId)
    }

    @Test
    fun `an error marker or a socket error fails the stream`() {
        val marker = FakeSocket()
        val markerClient = PipelineClient(marker, objectMapper, String::class.java, PipelineClient.CompleteType.OnExit)
        marker.listener.onText("Hello")
        // #error fails the stream even after data has arrived, and blockLast rethrows it as
        // IllegalStateException.
        marker.listener.onText("#error:text=boom")
        assertFailsWith<IllegalStateException> { markerClient.blockLast() }

        val command = FakeSocket()
        val commandClient = PipelineClient(command, objectMapper, OutputElement::class.java, PipelineClient.CompleteType.OnExit)
        // An error Command does the same for element streams.
        command.listener.onText(objectMapper.writeValueAsString(Command(UUID.randomUUID(), null, "error")))
        assertFailsWith<IllegalStateException> { commandClient.blockLast() }

        val broken = FakeSocket()
        val brokenClient = PipelineClient(broken, objectMapper, String::class.java, PipelineClient.CompleteType.OnExit)
        broken.listener.onError("connection reset")
        // The socket's error text becomes the exception message.
        assertEquals("connection reset", assertFailsWith<IllegalStateException> { brokenClient.blockLast() }.message)
    }
}
