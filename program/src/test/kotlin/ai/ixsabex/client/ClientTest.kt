/*
 * Drives the console Client against a local Engine that is started once for the class and closed
 * after it. The text tests type lines into a pipe and read the client's echo from a byte buffer.
 * Each turn ends with an "#exit" marker, and the tests wait for that marker before typing the next
 * line. The same conversation runs over the WebSocket and over Socket-IO. Sync mode is checked
 * against the engine and against a server that closes the socket on the first message. The exit
 * pattern and argument parsing are checked on their own.
 */
package ai.ixsabex.client

import ai.ixsabex.freePort
import ai.ixsabex.waitFor
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import java.io.ByteArrayOutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.io.PrintStream
import kotlin.concurrent.thread
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import stubs.engine.Engine

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ClientTest {

    private val engine = Engine()

    @BeforeAll
    fun start() {
        engine.start()
    }

    @AfterAll
    fun stop() = engine.close()

    @Test
    fun `text turn over the WebSocket`() = talk(Client.SocketType.WEB)

    @Test
    fun `text turn over Socket-IO`() = talk(Client.SocketType.IO)

    /**
     * Sends the intro and one typed line, then an exit phrase; the client prints the commands
     * with their prefix and the reply, and posts each turn's log under the id of its #exit.
     */
    private fun talk(socketType: Client.SocketType) {
        val typed = PipedOutputStream()
        val echoed = ByteArrayOutputStream()
        val printed = ByteArrayOutputStream()
        val stdout = System.out
        // System.out is swapped for a buffer so the test can prove the reply goes to the client's
        // own output stream and not to the console; the finally block restores it even when an
        // assertion fails.
        System.setOut(PrintStream(printed, true))
        try {
            val client = Client(
                socketType, "http://127.0.0.1:9010", "demo", "client:test", "en-US", null, null,
                false, null, false, false, false, "#intro",
                inputStream = PipedInputStream(typed), outputStream = echoed
            )
            val conversation = thread { client.textMode() }
            // One "#exit" marker means the intro turn is over, so the pipe may now carry the first
            // typed line.
            waitFor(15_000) { Regex("#exit").findAll(echoed.toString()).count() == 1 }
            typed.write("hello there\n".toByteArray())
            waitFor(15_000) { Regex("#exit").findAll(echoed.toString()).count() == 2 }
            // "Bye." matches the exit pattern, so the client ends the conversation instead of
            // sending the line; the check below shows the engine never received it.
            typed.write("Bye.\n".toByteArray())
            // join with a timeout returns even if textMode hangs, so isAlive is what tells the
            // test the loop really ended.
            conversation.join(10_000)
            assertFalse(conversation.isAlive)
            client.close()

            val lines = echoed.toString().lines()
            assertTrue(lines.any { Regex("""\[\d\d:\d\d:\d\d\.\d{3}/[SLR]] #transcript:text=hello there""").matches(it) }, echoed.toString())
            assertTrue(lines.last { it.isNotEmpty() }.endsWith("Conversation ended."))
            assertTrue("You have said 2 words: hello there." in echoed.toString(), echoed.toString())
            assertFalse("You have said" in printed.toString())
            assertTrue("hello there " in engine.received)
            assertFalse(engine.received.any { it.startsWith("Bye") })
            // The ids come from the "#exit:turn.id=..." markers, the first for the intro and the
            // second for the typed line, whose log must carry a first-token latency.
            val turnIds = Regex("#exit:turn\\.id=([a-f0-9-]+)").findAll(echoed.toString()).map { it.groupValues[1] }.toList()
            // Turn logs arrive apart from the turn itself, so the test polls until the engine
            // holds a log for every id.
            waitFor(15_000) { turnIds.all { engine.turnLogs.containsKey(it) } }
            assertTrue(engine.turnLogs[turnIds[1]]!!.contains("\"firstTokenLatency\""))
        } finally {
            System.setOut(stdout)
        }
    }

    /**
     * In sync mode a call returns the turn's reply; a connection closed in the middle of a turn
     * ends the call too.
     */
    @Test
    fun `sync mode returns the reply, and returns when the connection closes`() {
        val client = syncClient("http://127.0.0.1:9010")
        try {
            assertTrue("You have said 2 words: hello there." in client.syncMode("hello there"))
        } finally {
            client.close()
        }
        // An engine that closes the connection on the first text it is sent.
        val port = freePort()
        // The handler reads one frame and returns, which closes the socket in the middle of the
        // turn; syncMode must then return rather than wait for a reply that never comes.
        val closing = embeddedServer(CIO, port = port, host = "127.0.0.1") {
            install(WebSockets)
            routing { webSocket("/socket/pipeline/{key}") { incoming.receive() } }
        }.start()
        val dropped = syncClient("http://127.0.0.1:$port")
        try {
            val call = thread { dropped.syncMode("hello") }
            call.join(15_000)
            assertFalse(call.isAlive)
        } finally {
            dropped.close()
            // Ktor's stop takes a grace period and a timeout in milliseconds.
            closing.stop(100, 1000)
        }
    }

    private fun syncClient(url: String) = Client(
        Client.SocketType.WEB, url, "demo", "client:test", "en-US", null, null,
        false, null, false, true, false, "#intro", syncMode = true
    )

    @Test
    fun `an exit phrase is a whole line`() {
        // The whole line must be an exit phrase: "Quit." matches with a capital and a period,
        // while "bye now" does not, because of the extra word.
        assertTrue(Client.exitPattern.matches("bye"))
        assertTrue(Client.exitPattern.matches("Quit."))
        assertFalse(Client.exitPattern.matches("hello"))
        assertFalse(Client.exitPattern.matches("bye now"))
    }

    @Test
    fun `parseArgs takes pairs and skips a flag without a value`() {
        // Traced: "-st IO" is stored and then replaced by the later "-st WEB", "stray" has no dash
        // and is skipped, and "-de" at the end has no value and is left out.
        assertEquals(
            mapOf("st" to "WEB", "u" to "http://h:1", "m" to "asr"),
            Client.parseArgs(arrayOf("-st", "IO", "stray", "-u", "http://h:1", "-st", "WEB", "-m", "asr", "-de"))
        )
    }
}
