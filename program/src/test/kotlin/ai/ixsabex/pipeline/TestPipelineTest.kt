/*
 * Runs TestPipeline.main over piped stdin and captures stdout until the pipeline's scheduler is
 * disposed after the input ends. The printed Command and OutputToken lines must then show three
 * turns closed by #exit, one ten-byte block and the echoed answers.
 */
package ai.ixsabex.pipeline

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class TestPipelineTest {

    /**
     * Typed lines as the README command takes them: a turn ends with a line ending in ".", "?" or
     * "!", or with the end of input; a "#binary" line is a block of ten bytes.
     */
    @Test
    fun `answers each typed turn and ends with the input`() {
        val stdin = System.`in`
        val stdout = System.out
        val printed = ByteArrayOutputStream()
        // Gives "Hello there.", "how are you?" joined over two lines, and "no end" closed only by
        // the end of input.
        System.setIn("Hello there.\n#binary\nhow are\nyou?\nno end\n".byteInputStream())
        System.setOut(PrintStream(printed, true))
        try {
            // main may return before the turns finish, so the loop polls until the scheduler is
            // disposed, failing after 20 seconds.
            TestPipeline.main(arrayOf())
            val deadline = System.currentTimeMillis() + 20_000
            while (!TestPipeline.scheduler.isDisposed) {
                check(System.currentTimeMillis() < deadline) { "timed out" }
                Thread.sleep(50)
            }
        } finally {
            System.setIn(stdin)
            System.setOut(stdout)
        }
        val lines = printed.toString().lines().filter { it.startsWith("Command: ") || it.startsWith("OutputToken: ") }
        val exits = lines.filter { it.startsWith("Command: #exit:turn.id=") }
        assertEquals(3, exits.size, printed.toString())
        assertTrue(lines.last().startsWith("Command: #exit:"))
        assertEquals(3, lines.count { it == "Command: #extraction-count:0" })
        assertEquals(listOf("Command: #byte-count:10"), lines.filter { it.startsWith("Command: #byte-count") })
        // The interim transcript carries both lines of the second turn.
        assertTrue("Command: #transcript:text=how are you?&isInterim=true" in lines)
        assertTrue("OutputToken: You have said: how are you?" in lines)
        assertTrue("OutputToken: You have said: Hello there." in lines)
        // The last turn's answer arrives as the separate tokens "no " and "end".
        assertTrue("OutputToken: no " in lines && "OutputToken: end" in lines)
    }
}
