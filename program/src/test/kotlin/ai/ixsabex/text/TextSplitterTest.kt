/*
 * Checks sentence splitting in two ways: on whole strings through
 * TextSplitter.splitTextToSentences, and on token streams through the toSentences Flux extension.
 * The direct split keeps the space after an ending mark as the start of the next sentence. The
 * streamed sentences in these cases come without that leading space.
 */
package ai.ixsabex.text

import ai.ixsabex.type.MaskingText
import ai.ixsabex.type.Token
import ai.ixsabex.util.toSentences
import kotlin.test.assertEquals
import org.junit.jupiter.api.Test
import reactor.core.publisher.Flux

class TextSplitterTest {

    /**
     * Blocks until the stream completes, so every sentence is collected, including one left
     * unfinished at the end.
     */
    private fun sentences(vararg tokens: Token) = Flux.just(*tokens).toSentences().map { it.text }.collectList().block()

    @Test
    fun `reply tokens become sentences`() {
        assertEquals(
            listOf("You have said: Hello there.", "How are you?"),
            sentences(*"You have said: Hello there. How are you?".toTokens().toTypedArray())
        )
    }

    @Test
    fun `dots of abbreviations, dates, numbers and URLs do not end a sentence`() {
        assertEquals(
            listOf("Dr. Smith arrived at 10.30 today.", " He left on 5. května 2024.", " See www.example.com for more.", " Bye!"),
            TextSplitter.splitTextToSentences("Dr. Smith arrived at 10.30 today. He left on 5. května 2024. See www.example.com for more. Bye!")
        )
        // A run of dotted numbers such as 12.3.2024 stays inside one sentence.
        assertEquals(listOf("It happened on 12.3.2024 in the morning."), TextSplitter.splitTextToSentences("It happened on 12.3.2024 in the morning."))
        assertEquals(listOf("I met J. K. Rowling.", " She said \"Hi. Bye.\" (really. truly) yes."),
            TextSplitter.splitTextToSentences("I met J. K. Rowling. She said \"Hi. Bye.\" (really. truly) yes."))
        assertEquals(listOf("Přijďte např. zítra.", " Děkuji etc."), TextSplitter.splitTextToSentences("Přijďte např. zítra. Děkuji etc."))
        // An ellipsis ends the sentence once, after its last dot, not after each of its dots.
        assertEquals(listOf("Wait...", " what?", " No!"), TextSplitter.splitTextToSentences("Wait... what? No!"))
    }

    @Test
    fun `a split waits for the next token, and text after the last separator is the last sentence`() {
        // The first token ends on a dot, but the split waits for "5 dollars. " and keeps 3.5
        // whole. The trailing "No end" has no separator, yet it still comes out as the last
        // sentence.
        assertEquals(listOf("The price is 3.5 dollars.", "Thanks.", "No end"), sentences(Token("The price is 3."), Token("5 dollars. "), Token("Thanks. "), Token("No end")))
        // The MaskingText's text comes out as a sentence of its own, not joined to the following
        // token, though it has no ending mark.
        assertEquals(listOf("Wait a moment", "Sure."), sentences(MaskingText("Wait a moment"), Token("Sure.")))
    }
}
