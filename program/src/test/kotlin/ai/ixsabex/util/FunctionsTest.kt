/*
 * Runs each small utility function through one assertion. It then captures standard output to see
 * that printQrCode writes more than ten lines, and checks that Accept-Language parsing orders
 * locales by weight.
 */
package ai.ixsabex.util

import ai.ixsabex.common.service.AssetService
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.boot.SpringApplication
import org.springframework.core.env.StandardEnvironment
import reactor.core.publisher.Flux

class FunctionsTest {

    @Test
    fun `helpers give what they are named for`() {
        // fallback tries the values in order and returns the first that converts. When none
        // converts, the NumberFormatException comes through.
        assertEquals(12, fallback(arrayOf("x", "12")) { toInt() })
        assertFailsWith<NumberFormatException> { fallback(arrayOf("x", "y")) { toInt() } }
        val values = Flux.just<Any>(1, "a", 2)
        assertEquals(listOf(1, 2), values.filterIsInstance<Int>().collectList().block())
        assertEquals(listOf<Any>("a"), values.filterIsNotInstance<Int>().collectList().block())
        // createRef lowercases the text, turns the space into an underscore, drops the "!" and
        // appends five lowercase letters or digits.
        assertTrue(createRef("Hello World!").value.matches(Regex("hello_world_[a-z0-9]{5}")))
        assertTrue("the cat sat".containsWord("cat"))
        // containsWord matches whole words only, so "cat" inside "concatenate" does not count.
        assertFalse("concatenate".containsWord("cat"))
        assertEquals(listOf("default"), getActiveProfile(StandardEnvironment()).toList())
        assertEquals("service", getApplicationName(SpringApplication().apply { mainApplicationClass = AssetService::class.java }))
        assertEquals("image/png", getContentType("photo.png"))
        // A name without an extension falls back to the generic binary type.
        assertEquals("application/octet-stream", getContentType("notes"))
        assertEquals("9e5503c868bcb3caded979bbd059b3e4090804de13453dae7ea09db8cc32d004", hash("a", 1))

        val out = ByteArrayOutputStream()
        val stdout = System.out
        // Autoflush sends each printed line to the buffer. The finally block restores the real
        // stdout even if printing throws.
        System.setOut(PrintStream(out, true))
        try {
            printQrCode("https://example.com")
        } finally {
            System.setOut(stdout)
        }
        assertTrue(out.toString().lines().size > 10)
    }

    @Test
    fun `accept language orders the locales by weight, keeping the header order for equal weights`() {
        // "de" has no q, so it counts as weight 1 and ties with en-GB's q=1.0; it comes first by
        // header order. The extra subtag in "fr-CA-x" is dropped.
        assertEquals(
            listOf(Locale("de"), Locale("en", "GB"), Locale("en", "US"), Locale("fr", "CA"), Locale("cs")),
            parseAcceptLanguage("cs;q=0.5, en-US;q=0.9, de, en-GB;q=1.0, fr-CA-x;q=0.7")
        )
    }
}
