/*
 * Runs a console harness that feeds standard input lines through a turn-based pipeline built from
 * stub components and prints what comes out. main pushes each line into a FluxSink, as a Token or,
 * for "#binary" lines, as a ByteBuffer. createPipeline passes that stream through the stub speech
 * recognizer, splits it into turns, creates a context for each turn and builds an Input from the
 * stub detectors, extractor and recognizers. Each turn's output is a transcript marker, the
 * interaction manager's tokens and their sentences, then an exit marker. The stubs return fixed
 * values, most after a blocking Thread.sleep that stands for processing time.
 */
package ai.ixsabex.pipeline

import ai.ixsabex.Textual
import ai.ixsabex.asset.ArchiveRef
import ai.ixsabex.audio.SttStreamConfig
import ai.ixsabex.common.configuration.AiProperties
import ai.ixsabex.model.Device
import ai.ixsabex.model.Session
import ai.ixsabex.model.User
import ai.ixsabex.pipeline.component.Detector
import ai.ixsabex.pipeline.component.EntityRecognizer
import ai.ixsabex.pipeline.component.Extractor
import ai.ixsabex.pipeline.component.IntentRecognizer
import ai.ixsabex.pipeline.component.SpeechRecognizer
import ai.ixsabex.pipeline.component.TurnInteractionManager
import ai.ixsabex.pipeline.type.Intent
import ai.ixsabex.pipeline.type.NamedValue
import ai.ixsabex.pipeline.type.TypedValue
import ai.ixsabex.telemetry.BlankSpan
import ai.ixsabex.text.toTokens
import ai.ixsabex.type.Ref
import ai.ixsabex.type.Token
import ai.ixsabex.type.newId
import ai.ixsabex.util.EmbeddedLoader
import ai.ixsabex.util.Locale
import ai.ixsabex.util.LoggerDelegate
import ai.ixsabex.util.onTimeout
import ai.ixsabex.util.toSentences
import ai.ixsabex.util.toTurnElements

import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.time.Duration

import reactor.core.publisher.Flux
import reactor.core.publisher.FluxSink
import reactor.core.publisher.Mono
import reactor.core.scheduler.Schedulers

object TestPipeline {

    val logger by LoggerDelegate()

    /**
     * The interaction manager reads this back through detectedValueOf(Arousal::class), which
     * matches the typeClass given by arousalClassifier; Valence is paired with valenceClassifier
     * in the same way.
     */
    data class Arousal(val score: Double)

    data class Valence(val score: Double)

    /**
     * Only the first textual element of the turn is collected, so this emits one Arousal(0.3) per
     * turn, after blocking its thread for one second.
     */
    private val arousalClassifier = object: Detector<Context, Arousal> {
        override fun process(context: Context, input: Input) = TypedValue(
            typeClass = Arousal::class,
            flux = input.textualElements.take(1).collectList().map {
                logger.info("Classifying arousal from $it")
                Thread.sleep(1000)
                Arousal(0.3)
            }
        )
    }

    /**
     * Emits Valence(0.6) for each transcript element, one second after it arrives.
     */
    private val valenceClassifier = object: Detector<Context, Valence> {
        override fun process(context: Context, input: Input) = TypedValue(
            typeClass = Valence::class,
            flux = input.transcript.map {
                logger.info("Classifying valence from $it")
                Thread.sleep(1000)
                Valence(0.6)
            }
        )
    }

    /**
     * Emits true under the name "Something" three seconds after each transcript element; the
     * interaction manager below does not read it.
     */
    private val somethingExtractor = object: Extractor<Context> {
        override fun process(context: Context, input: Input) = NamedValue(
            name = "Something",
            value = input.transcript.map {
                logger.info("Extracting something from $it")
                Thread.sleep(3000)
                logger.info("Extracted something from $it")
                true
            }
        )
    }

    /**
     * Both entity recognizers return fixed maps for each transcript element, with no real
     * recognition.
     */
    private val entityRecognizerA = EntityRecognizer<Context> { _, input ->
        input.transcript.map {
            logger.info("Recognizing entities (A)")
            mapOf("a" to 1, "b" to 2)
        }
    }

    private val entityRecognizerB = EntityRecognizer<Context> { _, input ->
        input.transcript.map {
            logger.info("Recognizing entities (B)")
            mapOf("c" to 3, "d" to 4)
        }
    }

    private val intentRecognizer = IntentRecognizer<Context> { _, input ->
        input.transcript.map {
            logger.info("Recognizing intent from $it")
            Thread.sleep(1000)
            Intent("intentX", 0.9)
        }
    }

    // Audio chunks are replaced by a fixed token, everything else passes through
    private val speechRecognizer = SpeechRecognizer { _, _, elements ->
        elements.map { if (it is ByteBuffer) Token("Some audio.") else it }
    }

    /**
     * Output waits for all five zipped sources, so the one-second sleeps in the intent and valence
     * stubs outlast the 500 ms filler window.
     */
    private val interactionManager = TurnInteractionManager<PersonaContext> { _, input ->
        val out = Mono.zip(input.transcript, input.intent, input.detectedValueOf(Arousal::class), input.detectedValueOf(Valence::class), input.entities).flatMapMany {
            logger.info("Turn manager processing $it")
            Flux.fromIterable("You have said: ${it.t1.text}".toTokens())
        }
        // Emits a filler token when no output arrives within 500 ms after the transcript
        val wait = input.transcript.delayElement(Duration.ofMillis(500))
        out.onTimeout(wait) { Flux.just(Token("Wait.")) }
    }

    private fun createPipeline(contextService: ContextService<PersonaContext>, elements: Flux<*>): Flux<*> {
        val device = Device(ref = Ref("test"))
        val configuration = PipelineConfiguration("http://localhost:9010", "test", device.ref, "Test", newId())
        val loader = EmbeddedLoader(device.ref)
        val session = Session(device = device, personaVersion = ArchiveRef.from("ixsabex-test-1.0"))
        val user = User(persona = "test")
        // Speech recognition runs once over the whole input stream; toTurnElements then cuts the
        // result into per-turn groups at the configuration's transcriptSeparators, and each group
        // gets a fresh context from createContext.
        return speechRecognizer.process(session, SttStreamConfig(Locale.en_US, 16000), elements).toTurnElements(configuration.transcriptSeparators)
            .flatMap { turnElements ->
                contextService.createContext(configuration, session, user, loader, logger = logger, span = BlankSpan).map { context ->
                    val input = Input(
                        scheduler = Schedulers.parallel(),
                        turnElements = turnElements,
                        context = context,
                        detectors = listOf(arousalClassifier, valenceClassifier),
                        extractors = listOf(somethingExtractor),
                        entityRecognizers = listOf(entityRecognizerA, entityRecognizerB),
                        intentRecognizer = intentRecognizer
                    )
                    logger.info("Processing $input started")
                    // publish().autoConnect() lets the raw token stream and the sentence stream
                    // below both read from one subscription to the manager's output instead of
                    // each subscribing to it separately.
                    val publisher = interactionManager.process(context, input).publish().autoConnect()
                    val tokens = publisher.filter { it is Token }.cast(Token::class.java)
                    // concat emits the exit marker only after the transcript, token and sentence
                    // streams of this turn have all completed, so it always closes the turn's
                    // output.
                    Flux.concat(Flux.merge(
                        input.transcript.map { "#transcript:${it.text}" },
                        tokens,
                        tokens.toSentences()
                    ), Mono.just("#exit:turn.id=${context.turn.id}&session.id=${context.session.id}&user.id=${context.user.id}")).doOnComplete {
                        logger.info("Processing $input completed")
                    }
                }

            }.flatMap { it }
    }

    /**
     * Assigned only when the Flux.create source is subscribed; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sink: FluxSink<Any>

    @JvmStatic
    fun main(args: Array<String>) {
        // Input elements are logged with ">" and pipeline output with "<", so the two directions
        // can be told apart in the log.
        val publisher = Flux.create<Any> { sink = it }.doOnNext {
            logger.info("> $it")
        }
        // The subscription must come before the read loop, because subscribing is what assigns
        // sink. Textual elements print with their class name; other CharSequences, such as the
        // "#transcript:" and "#exit:" markers, print as they are.
        createPipeline(TestContextService(AiProperties()), publisher).subscribe {
            logger.info("< $it")
            when (it) {
                is Textual -> println("${it::class.simpleName}: ${it.text}")
                is CharSequence -> println(it)
            }
        }
        // Blocks the main thread on standard input while the pipeline runs on Reactor threads.
        BufferedReader(InputStreamReader(System.`in` )).use {
            while (true) {
                // Lines starting with "#binary" stand in for an audio chunk
                sink.next(it.readLine()?.trimEnd().let {
                    when {
                        // End of input (null from readLine) ends the loop and then the input,
                        // so the last turn ends too.
                        it == null -> break
                        // The buffer's content is never read; the speech recognizer stub only
                        // checks that the element is a ByteBuffer and replaces it with a fixed
                        // token.
                        it.startsWith("#binary") -> ByteBuffer.allocate(10)
                        else -> Token(it)
                    }
                } )
            }
        }
        sink.complete()
    }
}
