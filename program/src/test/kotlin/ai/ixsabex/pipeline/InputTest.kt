/*
 * Tests Input, which turns a Flux of elements into a transcript, interim transcripts and raw
 * bytes. It also gives the results of its detectors, extractors, entity recognizers and intent
 * recognizer, each read as a Mono or Flux once its context is set. The tests check what
 * TestPipeline's context service puts into a new context and that creating one counts a new turn
 * in the session. They also check how the end request combines with other conditions.
 */
package ai.ixsabex.pipeline

import ai.ixsabex.asset.testApplication
import ai.ixsabex.asset.testIdentity
import ai.ixsabex.asset.testPersona
import ai.ixsabex.model.EndRequest
import ai.ixsabex.model.TtsConfig
import ai.ixsabex.pipeline.component.Detector
import ai.ixsabex.pipeline.component.EntityRecognizer
import ai.ixsabex.pipeline.component.Extractor
import ai.ixsabex.pipeline.component.IntentRecognizer
import ai.ixsabex.pipeline.type.Intent
import ai.ixsabex.telemetry.BlankSpan
import ai.ixsabex.type.Binary
import ai.ixsabex.type.Element
import ai.ixsabex.type.Text
import ai.ixsabex.type.Token
import ai.ixsabex.util.Locale
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import reactor.core.publisher.Flux
import reactor.core.publisher.Mono
import reactor.core.scheduler.Schedulers

class InputTest {

    /**
     * JUnit makes a new instance per test, so this runs createContext again each time and moves
     * the session's turn count on.
     */
    private val context = TestPipeline.contextService.createContext(
        TestPipeline, TestPipeline.session, TestPipeline.user, TestPipeline.loader, TestPipeline.logger, BlankSpan
    ).block()!!

    /**
     * Sets the context right away, as the full test does before reading any result. Extractors and
     * recognizers are left at their defaults.
     */
    private fun input(vararg elements: Element, detectors: List<Detector<Context, *>> = listOf()) =
        Input(Schedulers.boundedElastic(), Flux.just(*elements), detectors).also { it.context = context }

    @Test
    fun `the test context has the test application, persona and identity`() {
        // Read before createContext, which is expected to raise it by one and record the new turn
        // as the session's last.
        val turnCount = TestPipeline.session.turnCount
        val context = TestPipeline.contextService.createContext(
            TestPipeline, TestPipeline.session, TestPipeline.user, TestPipeline.loader, TestPipeline.logger, BlankSpan
        ).block()!!
        assertEquals(listOf(testApplication, testPersona, testIdentity), listOf(context.application, context.persona, context.identity))
        assertEquals(Locale.en_US, context.locale)
        assertEquals(TtsConfig.Voice.George.config, context.ttsConfig)
        assertSame(TestPipeline.configuration, context.configuration)
        assertEquals(turnCount + 1, TestPipeline.session.turnCount)
        assertEquals(context.turn.id, TestPipeline.session.lastTurnId)
        assertEquals(TestPipeline.session.id, context.turn.sessionId)
        assertEquals("test", context.profile.personal.firstName)
        assertEquals(Locale.en_US, TestPipeline.contextService.getLocale(TestPipeline, TestPipeline.loader).block())
    }

    @Test
    fun `one turn gives its transcript, intent, detections, entities and extractions`() {
        val input = Input(
            Schedulers.boundedElastic(),
            Flux.just(Token("Book a table "), Binary(ByteArray(3)), Token("in Prague.")),
            listOf(Detector { _, _ -> Mono.just(EndRequest(false)) }, Detector { _, _ -> Mono.just(0.7) }),
            listOf(Extractor { _, i -> i.transcript.map { mapOf("city" to "Prague") } }, Extractor { _, _ -> Mono.empty() }),
            listOf(),
            listOf(EntityRecognizer { _, _ -> Mono.just(mapOf("a" to 1, "b" to 2)) }, EntityRecognizer { _, _ -> Mono.just(mapOf("b" to 3)) }),
            IntentRecognizer { _, i -> i.transcript.map { Intent("booking", 0.8) } }
        )
        input.context = context
        // Interim transcripts are the running joins of the tokens. The Binary element adds none,
        // so two tokens give two interims.
        assertEquals(listOf("Book a table", "Book a table in Prague."), input.interimTranscripts.map { it.text }.collectList().block())
        // Bytes come only from the Binary element, three bytes long.
        assertEquals(listOf(3), input.bytes.map { it.size }.collectList().block())
        assertEquals("Book a table in Prague.", input.transcript.block()!!.text)
        assertEquals(Intent("booking", 0.8), input.intent.block())
        // detectedValueOf picks the detection of the asked type. The Double detector gives 0.7,
        // and no detector gives a String, so that Mono is empty.
        assertEquals(0.7, input.detectedValueOf<Double>().block())
        assertNull(input.detectedValueOf<String>().block())
        // Entity maps merge in list order, so the later b=3 replaces b=2.
        assertEquals(mapOf("a" to 1, "b" to 3), input.entities.block())
        // The extractor returning Mono.empty adds nothing, leaving one extraction.
        assertEquals(listOf(mapOf<String, Any>("city" to "Prague")), input.extractions().collectList().block())
        assertEquals("Prague", input.extractionResult("city").block())
        // The detected EndRequest is false, so ifEndRequested gives false and unlessEndRequested
        // gives true.
        assertEquals(false, input.ifEndRequested().block())
        assertEquals(true, input.unlessEndRequested().block())
    }

    @Test
    fun `the transcript is a single text as it is, or the textual elements joined`() {
        val text = Text("Hello.")
        // A lone Text is returned as the same object, and the Binary beside it is ignored.
        assertSame(text, input(text, Binary(ByteArray(1))).transcript.block())
        // Outer spaces go and the tokens end up separated by single spaces, whether or not a token
        // carries its own.
        assertEquals("Hi there friend.", input(Token("  Hi"), Token("there "), Token("friend."), Token(" ")).transcript.block()!!.text)
        assertEquals("Hello world.", input(Token("Hello "), Token("world.")).transcript.block()!!.text)
        // With no textual element, the transcript is still a Text, not an empty Mono.
        assertEquals("", input(Binary(ByteArray(1))).transcript.block()!!.text)
    }

    @Test
    fun `an end request counts only with every other condition true`() {
        val ended = listOf<Detector<Context, *>>(Detector { _, _ -> Mono.just(EndRequest(true)) })
        assertEquals(true, input(Token("Bye."), detectors = ended).ifEndRequested().block())
        // The optional argument is a further condition: the end request counts only when it is
        // true too.
        assertEquals(true, input(Token("Bye."), detectors = ended).ifEndRequested(Mono.just(true)).block())
        assertEquals(false, input(Token("Bye."), detectors = ended).ifEndRequested(Mono.just(false)).block())
        assertEquals(false, input(Token("Bye."), detectors = ended).unlessEndRequested().block())
        // Without any EndRequest detection, ifEndRequested completes empty rather than with false.
        assertNull(input(Token("Bye.")).ifEndRequested().block())
    }
}
