/*
 * Runs a console test of the turn pipeline, reading lines from standard input as tokens or, for
 * lines starting with "#binary", as audio buffers. Those elements pass through a speech recognizer
 * stub and are grouped into turns. For each turn a context is created and the turn is fed to
 * detectors, an extractor, entity recognizers and an intent recognizer, all of which return fixed
 * results. An interaction manager then produces reply tokens. Each turn's transcript, tokens,
 * sentences and an exit marker are printed. The pipeline must be subscribed before the read loop
 * runs, because `sink` is only assigned once the created Flux gets a subscriber.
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
import ai.ixsabex.telemetry.BlankSpan
import ai.ixsabex.text.toTokens
import ai.ixsabex.type.newId
import ai.ixsabex.type.Ref
import ai.ixsabex.type.Token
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

    internal val logger by LoggerDelegate()

    data class Arousal(val score: Double)
    data class Valence(val score: Double)

    /**
     * Emits one Arousal(0.5) per transcript value and ignores its content; valenceClassifier below
     * does the same with Valence(0.5).
     */
    private val arousalClassifier = Detector<Context, Arousal> { context, input ->
        input.transcript.map { Arousal(0.5) }
    }

    private val valenceClassifier = Detector<Context, Valence> { context, input ->
        input.transcript.map { Valence(0.5) }
    }

    /**
     * Maps the transcript to a single entry under "something", holding the transcript text.
     */
    private val somethingExtractor = Extractor<Context> { context, input ->
        input.transcript.map { mapOf("something" to it.text) }
    }

    /**
     * Recognizers A and B return maps with different keys, so their results can be told apart in
     * the turn manager's log.
     */
    private val entityRecognizerA = EntityRecognizer<Context> { context, input ->
        input.transcript.map {
            logger.info("Recognizing entities (A)")
            mapOf("a" to 1, "b" to 2)
        }
    }

    private val entityRecognizerB = EntityRecognizer<Context> { context, input ->
        input.transcript.map {
            logger.info("Recognizing entities (B)")
            mapOf("c" to 3, "d" to 4)
        }
    }

    private val intentRecognizer = IntentRecognizer<Context> { context, input ->
        input.transcript.map {
            logger.info("Recognizing intent from $it")
            // This blocking one-second sleep is longer than the 500 ms delay the interaction
            // manager derives from the transcript.
            Thread.sleep(1000)
            Intent("intentX", 0.9)
        }
    }

    /**
     * Passes non-ByteBuffer elements through unchanged and replaces each ByteBuffer with
     * Token("Some audio.").
     */
    private val speechRecognizer = SpeechRecognizer { context, sttConfig, elements ->
        elements.map {
            if (it is ByteBuffer) Token("Some audio.")
            else it
        }
    }

    private val interactionManager = TurnInteractionManager<PersonaContext> { context, input ->
        val transcript = input.transcript
        val intent = input.intent
        val arousal = input.detectedValueOf(Arousal::class)
        val valence = input.detectedValueOf(Valence::class)
        val entities = input.entities
        // Mono.zip waits for all five values and completes empty if any of them is empty. For
        // transcript "hello" it emits the tokens of "You have said: hello".
        val text = Mono.zip(transcript, intent, arousal, valence, entities)
                .flatMapMany {
                    logger.info("Turn manager processing $it")
                    Flux.fromIterable(("You have said: ${it.t1.text}").toTokens())
                }
        // Re-emits the transcript 500 ms after it arrives; this is the trigger passed to
        // onTimeout, whose fallback is Token("Wait.").
        val delay = input.transcript.delayElement(Duration.ofMillis(500))
        text.onTimeout(delay) { Flux.just(Token("Wait.")) }
    }

    private lateinit var sink: FluxSink<Any>

    private fun createPipeline(contextService: ContextService<PersonaContext>, elements: Flux<Any>): Flux<Any> {
        val device = Device(ref = Ref("test"))
        val pipelineConfiguration = PipelineConfiguration("http://localhost:9010", "test", device.ref, "Test", newId())
        val loader = EmbeddedLoader(device.ref)
        val session = Session(device = device, skillset = ArchiveRef.from("ixsabex-test-1.0"))
        val user = User(username = "test")

        // The audio stream is configured as en_US at 16000.
        return speechRecognizer.process(session, SttStreamConfig(Locale.en_US, 16000), elements)
                .toTurnElements(pipelineConfiguration.transcriptSeparators)
                .flatMap { turnElements ->
                    contextService.createContext(pipelineConfiguration, session, user, loader, logger, BlankSpan).map { context ->
                        val input = Input(
                                Schedulers.parallel(),
                                turnElements,
                                context,
                                listOf(arousalClassifier, valenceClassifier),
                                listOf(somethingExtractor),
                                listOf(entityRecognizerA, entityRecognizerB),
                                intentRecognizer
                        )
                        logger.info("Processing $input started")
                        // publish().autoConnect() shares one upstream subscription among the
                        // consumers of `tokens`, so the interaction manager's work is not repeated
                        // for each consumer.
                        val interactions = interactionManager.process(context, input).publish().autoConnect()
                        val tokens = interactions.filter { it is Token }.cast(Token::class.java)

                        // concat emits the exit marker only after the transcript line, tokens and
                        // sentences have all completed, e.g.
                        // "#exit:turn.id=…&session.id=…&user.id=…".
                        Flux.concat(
                                Flux.merge(
                                        input.transcript.map { "#transcript:" + it.text },
                                        tokens,
                                        tokens.toSentences()),
                                Mono.just("#exit:turn.id=${context.turn.id}&session.id=${context.session.id}&user.id=${context.user.id}")
                        ).doOnComplete {
                            logger.info("Processing $input completed")
                        }
                    }
                }.flatMap { it }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val contextService = TestContextService(AiProperties())

        // Assigns `sink` when the Flux is subscribed. Every element pushed into it is logged with
        // "> ".
        val elements = Flux.create<Any> { sink = it }.doOnNext { logger.info("> $it")}
        createPipeline(contextService, elements).subscribe { element ->
            logger.info("< $element")
            // Textual elements print with their class name and text, CharSequence elements print
            // as they are, and any other element is only logged.
            when (element) {
                is Textual -> println("${element::class.simpleName}: ${element.text}")
                is CharSequence -> println(element.toString())
            }
        }

        // A line starting with "#binary" becomes a 10-byte ByteBuffer, which the speech stub turns
        // into Token("Some audio."). Any other line becomes a Token of its text.
        BufferedReader(InputStreamReader(System.`in`)).use { reader ->
            while (true) {
                // A null from readLine (end of input) stops the loop through the elvis break, and
                // the input is completed after it, so the last turn ends too.
                sink.next(reader.readLine()?.trimEnd()?.let { text ->
                    if (text.startsWith("#binary")) ByteBuffer.allocate(10) else Token(text)
                } ?: break)
            }
        }
        sink.complete()
    }
}
