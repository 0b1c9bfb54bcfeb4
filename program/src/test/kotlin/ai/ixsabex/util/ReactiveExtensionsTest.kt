/*
 * Tests the Flux extensions: splitting elements into turns, regrouping and joining byte blocks,
 * round-tripping through data buffers, and piping bytes through an external process. The turns
 * helper renders each turn's elements as strings (text for Textual, name for Action, class name
 * otherwise) and blocks until it has the whole list.
 */
package ai.ixsabex.util

import ai.ixsabex.Textual
import ai.ixsabex.audio.AudioFileType
import ai.ixsabex.text.getTranscriptSeparators
import ai.ixsabex.type.Action
import ai.ixsabex.type.Binary
import ai.ixsabex.type.Element
import ai.ixsabex.type.Token
import java.io.File
import java.time.Duration
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.core.io.buffer.DataBuffer
import reactor.core.publisher.Flux
import reactor.core.scheduler.Schedulers

class ReactiveExtensionsTest {

    private val logger by LoggerDelegate()

    private fun <T : Any> Flux<T>.turns(separators: List<String> = getTranscriptSeparators()) =
        toTurnElements(separators).concatMap { turn ->
            turn.map { if (it is Textual) it.text else if (it is Action) it.name else it::class.simpleName!! }.collectList()
        }
            .collectList().block()

    @Test
    fun `the input splits into turns after a closing punctuation, a command or an action`() {
        // The Binary does not end a turn but opens the next one, and the empty token likewise
        // stays with the following "fine!". The unterminated "no end" still comes out as a last
        // turn.
        assertEquals(
            listOf(listOf("Hello ", "there."), listOf("#intro"), listOf("Binary", "how are ", "you?"), listOf("", "fine!"), listOf("no end")),
            Flux.just<Element>(Token("Hello "), Token("there."), Token("#intro"), Binary(ByteArray(2)), Token("how are "), Token("you?"),
                Token(""), Token("fine!"), Token("no end")).turns()
        )
        // An Action ends its turn at once and is represented by its name.
        assertEquals(listOf(listOf("#go"), listOf("next")), Flux.just<Any>(Action("#go", "", "Go."), Token("next")).turns())
    }

    @Test
    fun `a separator longer than one character ends the turn and is taken out`() {
        // The "<end>" separator is cut out of the token's text, while a one-character "." stays,
        // as "there." does above.
        assertEquals(listOf(listOf("ok "), listOf("yes")), Flux.just(Token("ok <end>"), Token("yes")).turns(listOf(".", "<end>")))
        // Only a separator at the token's end counts: the inner "<end>" is kept and the final one
        // removed.
        assertEquals(listOf(listOf("a<end>b")), Flux.just(Token("a<end>b<end>")).turns(listOf(".", "<end>")))
    }

    @Test
    fun `byte blocks are regrouped, joined and passed through a process such as ffmpeg`() {
        val blocks = Flux.just(byteArrayOf(1, 2, 3), byteArrayOf(4, 5, 6), byteArrayOf(7))
        // Over blocks of 3, 3 and 1 bytes, toFixedSizeBlocks(4) gives 4 bytes, then the remaining
        // 3 as a shorter last block.
        assertEquals(listOf(listOf<Byte>(1, 2, 3, 4), listOf<Byte>(5, 6, 7)), blocks.toFixedSizeBlocks(4).map { it.toList() }.collectList().block())
        assertContentEquals(byteArrayOf(1, 2, 3, 4, 5, 6, 7), blocks.toOneBlock().block())
        var cancelled = false
        // Taking the first block from a source that never completes has to cancel the upstream;
        // otherwise this would not return.
        assertEquals(4, blocks.concatWith(Flux.never()).doOnCancel { cancelled = true }.toFixedSizeBlocks(4).blockFirst()!!.size)
        assertTrue(cancelled)
        // A round trip through DataBuffer leaves the bytes unchanged.
        assertContentEquals(byteArrayOf(1, 2, 3, 4, 5, 6, 7), blocks.toDataBuffers().cast(DataBuffer::class.java).toByteArrays().toOneBlock().block())
        // Two threads at most; the scheduler is disposed in finally so its threads end.
        val scheduler = Schedulers.newBoundedElastic(2, 10, "process")
        try {
            // "cat" echoes its input, so the process output equals the joined blocks.
            assertContentEquals(byteArrayOf(1, 2, 3, 4, 5, 6, 7), blocks.process("cat", scheduler, logger).toOneBlock().block(Duration.ofSeconds(10)))
            // Asking convertTo for wav throws IllegalStateException at the call itself, before any
            // subscription.
            assertFailsWith<IllegalStateException> { blocks.convertTo(AudioFileType.wav, "ffmpeg", scheduler, logger) }
            // A stand-in for ffmpeg that reads its input and prints its arguments.
            val ffmpeg = File.createTempFile("ffmpeg", ".sh").apply {
                // The script drains its stdin before printing its arguments, so the process
                // consumes all the bytes written to it.
                writeText("#!/bin/sh\ncat > /dev/null\necho \"$@\"\n")
                setExecutable(true)
                deleteOnExit()
            }
            // The expected arguments show the order convertTo builds: quiet logging, the extra
            // input options, input from stdin, then the mulaw codec at 8 kHz mono, written to
            // stdout.
            assertEquals(
                "-hide_banner -loglevel quiet -f s16le -i pipe:0 -codec:a pcm_mulaw -ar 8k -ac 1 -f mulaw -",
                String(blocks.convertTo(AudioFileType.mulaw, ffmpeg.path, scheduler, logger, "-f s16le").toOneBlock().block(Duration.ofSeconds(10))!!).trim()
            )
        } finally {
            scheduler.dispose()
        }
    }
}
