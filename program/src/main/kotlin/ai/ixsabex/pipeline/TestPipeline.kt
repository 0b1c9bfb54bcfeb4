/*
 * Runs a console demo of the pipeline in which every component returns a fixed result. main pushes
 * each stdin line into a Flux through a FluxSink, and process passes that stream through a
 * recognizer that returns it unchanged, splits it into turns and creates a new context and Input
 * for each turn. The interaction manager waits for the transcript, the intent, the three detected
 * values and the entities, then echoes the transcript back as output tokens. Each turn's outputs
 * are merged with transcript, extraction-count, byte-count and sentence elements, and an exit
 * element follows them all.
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
import ai.ixsabex.type.Binary
import ai.ixsabex.type.Element
import ai.ixsabex.type.OutputElement
import ai.ixsabex.type.OutputToken
import ai.ixsabex.type.Ref
import ai.ixsabex.type.Token
import ai.ixsabex.type.newId
import ai.ixsabex.util.EmbeddedLoader
import ai.ixsabex.util.Locale
import ai.ixsabex.util.LoggerDelegate
import ai.ixsabex.util.toSentences
import ai.ixsabex.util.toTurnElements

import java.io.BufferedReader
import java.io.InputStreamReader

import org.springframework.security.core.Authentication

import reactor.core.publisher.Flux
import reactor.core.publisher.FluxSink
import reactor.core.publisher.Mono
import reactor.core.scheduler.Schedulers

object TestPipeline : Pipeline {

    /**
     * Parallel scheduler with 16 threads, handed to every turn's Input and disposed in main's
     * doFinally once the output stream ends.
     */
    val scheduler = Schedulers.newParallel("test", 16)
    val device = Device(ref = Ref("test"))
    val loader = EmbeddedLoader(device.ref)

    /**
     * One session is shared by every turn, so each output token carries the same session id and
     * differs only by turn id.
     */
    val session = Session(device = device, archive = ArchiveRef.from("ixsabex-test-1.0"))
    val user = User(name = "test")

    override val configuration = PipelineConfiguration("http://localhost:9010", "test", device.ref, "Test", newId())
    override var authentication: Mono<Authentication>
        get() = TODO("Not yet implemented")
        set(value) {}

    /**
     * Builds a fresh context for each turn in process, using default AiProperties.
     */
    val contextService = TestContextService(AiProperties())
    
    val logger  by LoggerDelegate()

    /**
     * These types act as the keys that the interaction manager passes to detectedValueOf, so each
     * detector's result type must match one of them.
     */
    data class Arousal(val score: Double)
    data class Valence(val score: Double)
    data class Sentiment(val name: String)

    /**
     * Sleeps for two seconds on whatever thread invokes it before returning a fixed score, which
     * delays the zip in the interaction manager by at least that long.
     */
    val arousalClassifier: Detector<Context, Arousal> = Detector { _, _ ->
        logger.info("Detecting arousal")
        Thread.sleep(2000)
        Mono.just(Arousal(0.5))
    }

    val valenceClassifier: Detector<Context, Valence> = Detector { _, _ ->
        logger.info("Detecting valence")
        Mono.just(Valence(0.4))
    }

    val sentimentClassifier: Detector<Context, Sentiment> = Detector { _, _ ->
        logger.info("Detecting sentiment")
        Mono.just( Sentiment("positive"))
    }

    /**
     * Each extractor completes empty, so it adds no value to what extractions() collects.
     */
    val extractorA: Extractor<Context> = Extractor { _, _ -> Mono.empty() }

    val extractorB: Extractor<Context> = Extractor { _, _ -> Mono.empty() }

    val extractorC: Extractor<Context> = Extractor { _, _ -> Mono.empty() }

    /**
     * Emits one fixed map for each transcript value. Recognizer B returns different keys.
     */
    val entityRecognizerA: EntityRecognizer<Context> = EntityRecognizer { _, input ->
        input.transcript.map {
            logger.info("Recognizing entities (A)")
            mapOf<String, Any>("a" to 1, "b" to 2)
        }
    }

    val entityRecognizerB: EntityRecognizer<Context> = EntityRecognizer { _, input ->
        input.transcript.map {
            logger.info("Recognizing entities (B)")
            mapOf<String, Any>("c" to 3, "d" to 4)
        }
    }

    /**
     * The one-second sleep runs inside map, so it blocks the thread that delivers the transcript.
     */
    val intentRecognizer: IntentRecognizer<Context> = IntentRecognizer { _, input ->
        input.transcript.map {
            logger.info("Recognizing intent from $it")
            Thread.sleep(1000)
            Intent("intentX", 0.9)
        }
    }

    /**
     * Returns its elements unchanged, so console tokens go straight to toTurnElements.
     */
    val speechRecognizer: SpeechRecognizer = SpeechRecognizer { _, _, elements -> elements }

    /**
     * Mono.zip emits only after all six sources have each produced a value. If any of them
     * completes empty, the zip completes empty and the turn yields no tokens.
     */
    val interactionManager: TurnInteractionManager<PersonaContext> = TurnInteractionManager { context, input ->
        Mono.zip(
            input.transcript, input.intent, input.detectedValueOf(Arousal::class), input.detectedValueOf(Valence::class), input.detectedValueOf(Sentiment::class), input.entities
        ).flatMapMany { t ->
            logger.info("Turn manager processing $t")
            // For example, a transcript "hi" becomes the tokens of "You have said: hi", and each
            // token is wrapped with the session and turn ids.
            Flux.fromIterable("You have said: ${t.t1.text}".toTokens().map {
                OutputToken(context.session.id, context.turn.id, it.text)
            })
        }
    }

    // Every turn gets its own context
    override fun process(elements: Flux<Element>): Flux<OutputElement> =
        speechRecognizer.process(session, SttStreamConfig(Locale.en_US, configuration.sttSampleRate), elements)
            .toTurnElements(configuration.transcriptSeparators)
            .flatMap { turnElements ->
                contextService.createContext(this, session, user, loader, logger, BlankSpan)
                    .map { context ->
                        val input = Input(
                            scheduler,
                            turnElements.publish().autoConnect(),
                            listOf(arousalClassifier, valenceClassifier, sentimentClassifier),
                            listOf(extractorA, extractorB, extractorC),
                            listOf(),
                            listOf(entityRecognizerA, entityRecognizerB),
                            intentRecognizer
                        )
                        // The context is assigned before the output streams below are built. map
                        // returns a Flux for each turn, and the trailing flatMap flattens these,
                        // so output from different turns may interleave.
                        input.context = context
                        logger.info("Processing $input started")
                        // publish().autoConnect() shares one upstream subscription between the raw
                        // tokens and the sentence branch, so the manager's zip runs once per turn
                        // and not once per subscriber.
                        val outputElements = interactionManager.process(context, input).publish().autoConnect()
                        val outputTokens = outputElements.ofType(OutputToken::class.java)
                        // concat subscribes to the exit Mono only after the merge completes, so
                        // the exit element always comes after every other output of the turn.
                        Flux.concat(
                            Flux.merge(
                                input.interimTranscripts.map { command (context, "transcript", mapOf("text" to it.text, "isInterim" to true))},
                                input.extractions().collectList().map { command (context, "extraction-count", mapOf("" to it.size))},
                                input.bytes.map {
                                    // Emits one byte-count command for each item on input.bytes.
                                    command (context, "byte-count", mapOf("" to it.size))
                                },
                                outputTokens,
                                outputTokens.toSentences().map {
                                    // Each sentence assembled from the tokens becomes an output
                                    // element of its own, alongside the raw tokens merged above.
                                    outputToken(context, it.text)
                                }
                            ),
                            Mono.just(outputExit(context))
                        ).doOnComplete {
                            logger.info("Processing $input completed")
                        }
                    }
            }.flatMap { it }

    /**
     * Assigned when Flux.create is subscribed in main. That subscription happens before the read
     * loop calls sink.next.
     */
    lateinit var sink: FluxSink<Element>

    /**
     * JvmStatic exposes main as a static method on the object, so the JVM can launch it.
     */
    @JvmStatic
    fun main(args: Array<String>) {
        // Logs each incoming element, showing Binary elements by their byte count instead of their
        // content.
        process(Flux.create { sink = it }.doOnNext {
            logger.info("> " + when(it) {
                is Binary -> "${it.bytes.size} byte(s)"
                else -> it.toString()
            })
        }).doFinally { scheduler.dispose() }.subscribe {
            // Every output is logged. Only Textual and CharSequence outputs are also printed, with
            // the class name added for Textual.
            logger.info("< $it")
            when(it) {
                is Textual -> println(it::class.simpleName + ": " + it.text)
                is CharSequence -> println(it.toString())
            }
        }
        // Reads console lines until end of input; readLine returns null at EOF, which ends the
        // loop and the input, so a last turn without a separator is answered too and the program
        // ends once every turn is. Trailing whitespace is trimmed before the line is turned into
        // an element.
        BufferedReader(InputStreamReader(System.`in`)).use {
            while (true) {
                val text = it.readLine()?.trimEnd() ?: break
                // lines starting with #binary stand in for binary data
                sink.next(when {
                    text.startsWith("#binary") -> Binary(ByteArray(10))
                    else -> Token(text)
                })
            }
        }
        sink.complete()
    }
}
