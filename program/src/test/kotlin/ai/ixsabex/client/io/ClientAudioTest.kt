/*
 * Checks the console client's audio through the sound-device classes, whose PLAYBACK and CAPTURE
 * system properties point them at files in a temporary directory. Each text-mode test sets
 * PLAYBACK, talks to a shared local Engine with a chosen output media and compares the playback
 * file with the PCM that Speech produces for the expected reply. The WAV player is also fed
 * directly with a clip cut into two blocks. The upstream test writes speech into the capture file
 * and checks that the engine received those bytes.
 */
package ai.ixsabex.client.io

import ai.ixsabex.freePort
import ai.ixsabex.waitFor
import ai.ixsabex.client.Client
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.nio.file.Path
import kotlin.concurrent.thread
import kotlin.test.assertContentEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.ValueSource
import stubs.engine.Engine
import stubs.engine.Speech
import stubs.sound.CAPTURE
import stubs.sound.PLAYBACK

/**
 * The console client's audio on the sound-device stand-in: the reply played from each output
 * form, and the microphone streamed upstream.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ClientAudioTest {

    /**
     * The engine is built and started on two free ports as the instance is created; with one
     * instance per class it serves every test and is closed in stop.
     */
    private val engine = Engine(freePort(), freePort()).start()

    @TempDir
    lateinit var dir: Path

    @AfterAll
    fun stop() = engine.close()

    @ParameterizedTest
    @ValueSource(strings = ["pcm", "a2x", "wav"])
    fun `the reply plays as the engine sent it`(outputMedia: String) {
        val played = talk(outputMedia)
        // All three media must give the same 24000 Hz PCM, which is the sample rate the client is
        // given whenever an output media is set.
        assertContentEquals(speech("Command intro received at demo.", 24000), played)
    }

    /**
     * The raw player keeps its line across blocks, so only the reset on the second transcript
     * leaves the second reply alone in the playback file.
     */
    @Test
    fun `a new transcript resets the player`() {
        val played = talk("pcm", "hello there")
        assertContentEquals(speech("You have said 2 words: hello there.", 24000), played)
    }

    @Test
    fun `the WAV player keeps a sample split between blocks`() {
        val played = dir.resolve("split.pcm").toFile()
        // PLAYBACK is a process-wide system property, so the finally block clears it to keep it
        // from reaching other tests.
        System.setProperty(PLAYBACK, played.path)
        val samples = speech("one two", 16000)
        val clip = Speech.wavHeader(samples.size, 16000) + samples
        try {
            WavAudioPlayer().run {
                // The clip arrives as the first 45 bytes, then the rest, then the end marker; the
                // played file must equal the samples exactly, so no byte at the cut may be lost or
                // played twice.
                add(clip.copyOf(45))
                add(clip.copyOfRange(45, clip.size))
                add(Speech.AUDIO_END)
            }
        } finally {
            System.clearProperty(PLAYBACK)
        }
        assertContentEquals(samples, played.readBytes())
    }

    @Test
    fun `upstream sends the microphone's audio while the client listens`() {
        val capture = dir.resolve("capture.pcm").toFile().apply { writeBytes(speech("testing one two", 16000)) }
        System.setProperty(CAPTURE, capture.path)
        val echoed = ByteArrayOutputStream()
        val client = client(null, echoed)
        // runCatching swallows whatever the streaming loop throws when the thread is interrupted
        // during cleanup.
        val streaming = thread { runCatching { client.speechStreamingMode() } }
        try {
            // The echo containing "bytes of audio)" shows the client has streamed some audio. The
            // engine's blocks are then joined, and their first capture-length bytes must equal the
            // file; copyOf pads a shorter stream with zeros, so a short stream fails the
            // comparison.
            waitFor(15_000) { "bytes of audio)" in echoed.toString() }
            val heard = engine.audio.fold(ByteArray(0)) { all, block -> all + block }
            assertContentEquals(capture.readBytes(), heard.copyOf(capture.length().toInt()))
        } finally {
            streaming.interrupt()
            streaming.join(5_000)
            client.close()
            System.clearProperty(CAPTURE)
        }
    }

    /**
     * Talks in text mode with the given output media: the intro, then each line after the
     * previous reply; returns what the playback line was given.
     */
    private fun talk(outputMedia: String, vararg lines: String): ByteArray {
        val played = dir.resolve("$outputMedia.pcm").toFile()
        System.setProperty(PLAYBACK, played.path)
        val typed = PipedOutputStream()
        val echoed = ByteArrayOutputStream()
        val client = client(outputMedia, echoed, PipedInputStream(typed))
        try {
            val conversation = thread { client.textMode() }
            (lines.toList() + "bye").forEachIndexed { i, line ->
                waitFor(15_000) { Regex("#exit").findAll(echoed.toString()).count() == i + 1 }
                typed.write("$line\n".toByteArray())
            }
            conversation.join(10_000)
        } finally {
            client.close()
            System.clearProperty(PLAYBACK)
        }
        return played.readBytes()
    }

    private fun client(outputMedia: String?, echoed: ByteArrayOutputStream, typed: PipedInputStream? = null) = Client(
        Client.SocketType.WEB, "http://127.0.0.1:${engine.port}", "demo", "client:test", "en-US", null,
        outputMedia, false, outputMedia?.let { 24000 }, false, false, false, "#intro",
        inputStream = typed, outputStream = echoed
    )

    /**
     * Speech.words yields one block per word, and reduce joins them; reduce would throw on text
     * with no words.
     */
    private fun speech(text: String, sampleRate: Int) = Speech.words(text, sampleRate).reduce(ByteArray::plus)
}
