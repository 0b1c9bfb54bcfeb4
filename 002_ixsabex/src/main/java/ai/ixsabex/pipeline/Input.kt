package ai.ixsabex.pipeline

import ai.ixsabex.Textual
import ai.ixsabex.Transcript
import ai.ixsabex.model.EndRequest
import ai.ixsabex.pipeline.component.Detector
import ai.ixsabex.pipeline.component.EntityRecognizer
import ai.ixsabex.pipeline.component.Extractor
import ai.ixsabex.pipeline.component.IntentRecognizer
import ai.ixsabex.pipeline.type.Intent
import ai.ixsabex.pipeline.type.NamedValue
import ai.ixsabex.pipeline.type.TypedValue
import ai.ixsabex.text.concat
import ai.ixsabex.type.Text
import kotlin.reflect.KClass
import reactor.core.publisher.Flux
import reactor.core.publisher.Mono
import reactor.core.scheduler.Scheduler

/**
 * Input populator class.
 *
 * @property context Context
 */
class Input(
    scheduler: Scheduler,
    turnElements: Flux<Any>,
    val context: Context,
    detectors: List<Detector<Context, *>> = emptyList(),
    extractors: List<Extractor<Context>> = emptyList(),
    entityRecognizers: List<EntityRecognizer<Context>> = emptyList(),
    intentRecognizer: IntentRecognizer<Context> = IntentRecognizer.empty
) {
    /**
     * Set of textual elements.
     */
    val textualElements: Flux<Textual> = turnElements.filter { it is Textual }.cast(Textual::class.java).publish().autoConnect()

    /**
     * Set of annotated transcripts.
     */
    val transcripts: Flux<Transcript> = turnElements.filter { it is Transcript }.cast(Transcript::class.java)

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
    val intent: Mono<Intent> = transcript.flatMap { intentRecognizer.process(context, this) }.cache()

    /**
     * List of detections.
     */
    val detections: List<TypedValue<*>> = detectors.map { it.process(context, this) }

    /**
     * Entities.
     */
    val entities: Mono<Map<String, Any>> = Flux.fromIterable(entityRecognizers.map {
        // Each recognizer receives this Input, so the list of monos is built once, when the object
        // is constructed.
        it.process(context, this)
    }).flatMap { it }.collectList().map {
        // Later recognizers win on a shared key, since the right-hand map of + overrides the left.
        it.fold(mapOf<String, Any>()) { acc, map -> acc + map }
    }.cache()

    /**
     * List of extractions.
     */
    val extractions: List<NamedValue<Boolean>> = extractors.map {
        // Extractors run in list order during construction and may read earlier properties of this
        // Input.
        it.process(context, this)
    }

    /**
     * Detected value of given type.
     *
     * @param T Detected value type
     * @return Mono<T> Detected value
     */

    inline fun <reified T: Any> detectedValueOf() = detectedValueOf(T::class)

    /**
     * The cast is unchecked; a detector whose value does not match its declared type fails only on
     * use.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T: Any> detectedValueOf(type: KClass<T>) : Mono<T> =
        detections.first { it.type == type }.let { detection ->
            context.span.flatSpan("detection:${detection.type.qualifiedName}") { detection.value as Mono<T> }.cache()
        }

    /**
     * Extraction result with given name.
     *
     * @param name String Name of extraction.
     * @return Mono<Boolean>
     */
    fun extractionResult(name: String) = extractions.first { it.name == name }.value

    /**
     * Results are emitted as each extraction completes, so their order need not match the
     * extractor list.
     */
    fun extractions() = Flux.fromIterable(extractions.map { value ->
        context.span.flatSpan("extraction:${value.name}") { value.value }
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
