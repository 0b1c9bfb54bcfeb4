package ai.ixsabex.pipeline

import ai.ixsabex.Textual
import ai.ixsabex.model.EndRequest
import ai.ixsabex.pipeline.component.Detector
import ai.ixsabex.pipeline.component.EntityRecognizer
import ai.ixsabex.pipeline.component.Extractor
import ai.ixsabex.pipeline.component.IntentRecognizer
import ai.ixsabex.pipeline.component.TextMasker
import ai.ixsabex.pipeline.type.Intent
import ai.ixsabex.text.concat
import ai.ixsabex.type.Binary
import ai.ixsabex.type.Element
import ai.ixsabex.type.Text
import kotlin.reflect.KClass
import reactor.core.publisher.Flux
import reactor.core.publisher.Mono
import reactor.core.scheduler.Scheduler

/**
 * Input populator class. The detectors, extractors and recognizers run on the scheduler, once
 * each, when their values are first asked for.
 *
 * @property context Context, set before any value that reads it is asked for
 */
class Input(
    private val scheduler: Scheduler,
    turnElements: Flux<Element>,
    detectors: List<Detector<Context, *>> = emptyList(),
    extractors: List<Extractor<Context>> = emptyList(),
    val textMaskers: List<TextMasker> = emptyList(),
    entityRecognizers: List<EntityRecognizer<Context>> = emptyList(),
    intentRecognizer: IntentRecognizer<Context> = IntentRecognizer.empty
) {
    lateinit var context: Context

    /**
     * The turn's elements, kept for every subscriber: the stream of a turn can be read once only.
     */
    private val elements = turnElements.cache()

    /**
     * Set of textual elements.
     */
    val textualElements: Flux<Textual> = elements.filter { it is Textual }.cast(Textual::class.java).publish().autoConnect()

    /**
     * The transcript so far, each time a textual element arrives.
     */
    val interimTranscripts: Flux<Text> = elements.ofType(Textual::class.java).scan(listOf<Textual>()) { list, element -> list + element }
        .skip(1).map { list -> Text(list.concat { it.text }.trim()) }

    /**
     * Binary blocks of the turn, e.g. audio.
     */
    val bytes: Flux<ByteArray> = elements.ofType(Binary::class.java).map { it.bytes }

    /**
     * Input transcript: the single text element, or the concatenation of all textual elements,
     * sent as the input text for NLP processing.
     */
    val transcript: Mono<Text> = textualElements.collectList().map { list ->
        list.singleOrNull()?.let { if (it is Text) it else null } ?: Text(list.concat { it.text }.trim())
    }.cache().publishOn(scheduler)

    /**
     * Intent.
     */
    val intent: Mono<Intent> by lazy { transcript.flatMap { intentRecognizer.process(context, this) }.cache() }

    /**
     * List of detections.
     */
    val detections: List<Mono<out Any>> by lazy { detectors.map { Mono.defer { it.process(context, this) }.subscribeOn(scheduler).cache() } }

    /**
     * Entities.
     */
    val entities: Mono<Map<String, Any>> by lazy { Flux.fromIterable(entityRecognizers.map {
        // Each recognizer receives this Input, so the list of monos is built once, when entities
        // is first read.
        it.process(context, this)
    }).flatMap { it }.collectList().map {
        // Later recognizers win on a shared key, since the right-hand map of + overrides the left.
        it.fold(mapOf<String, Any>()) { acc, map -> acc + map }
    }.cache() }

    /**
     * List of extractions.
     */
    val extractions: List<Mono<Map<String, Any>>> by lazy { extractors.map {
        // Extractors are created in list order and may read earlier properties of this Input.
        Mono.defer { it.process(context, this) }.subscribeOn(scheduler).cache()
    } }

    /**
     * Detected value of given type.
     *
     * @param T Detected value type
     * @return Mono<T> Detected value
     */

    inline fun <reified T: Any> detectedValueOf() = detectedValueOf(T::class)

    /**
     * The value of the type that a detector gave, once all detectors are done; empty when none
     * gave one.
     */
    fun <T: Any> detectedValueOf(type: KClass<T>) : Mono<T> =
        context.span.flatSpan("detection:${type.qualifiedName}") {
            Flux.fromIterable(detections).flatMap { it }.filter(type::isInstance).map(type.java::cast).collectList()
                .filter { it.isNotEmpty() }.map { it.first() }
        }.cache()

    /**
     * Extraction result with given name.
     *
     * @param name String Name of extraction.
     * @return Mono<Any> The value an extractor gave under that name
     */
    fun extractionResult(name: String): Mono<Any> = extractions().filter { it.containsKey(name) }.next().map { it.getValue(name) }

    /**
     * Results are emitted as each extraction completes, so their order need not match the
     * extractor list.
     */
    fun extractions(): Flux<Map<String, Any>> = Flux.fromIterable(extractions.map { value ->
        context.span.flatSpan("extraction") { value }
    }).flatMap { it }

    /**
     * Mono.zip emits nothing if any source completes empty, so the result is then empty as well.
     */
    fun ifEndRequested(vararg other: Mono<Boolean>): Mono<Boolean> = Mono.zip(
        listOf(detectedValueOf<EndRequest>()) + other
    ) { list ->
        if ((list[0] as EndRequest).state)
            // Every extra condition must also resolve to exactly true; with no extra conditions
            // the result is just the end-request state.
            list.drop(1).all { it == true }
        else
            false
    }

    fun unlessEndRequested(vararg other: Mono<Boolean>): Mono<Boolean> = Mono.zip(
        listOf(detectedValueOf<EndRequest>()) + other
    ) { list ->
        if (!(list[0] as EndRequest).state)
            // Mirror of ifEndRequested: true only when no end was requested and every extra
            // condition is true.
            list.drop(1).all { it == true }
        else
            false
    }

    /**
     * Shows only the turn id, which keeps logs short.
     */
    override fun toString() = "${this::class.simpleName}(turn.id = ${context.turn.id})"
}
