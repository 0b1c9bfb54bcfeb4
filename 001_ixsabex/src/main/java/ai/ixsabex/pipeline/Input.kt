/*
 * Turns one turn's stream of elements into lazily computed language results. Textual elements are
 * filtered and shared, joined into one cached transcript, and that transcript feeds the intent
 * recognizer. Detectors, extractors and entity recognizers are called once during construction,
 * each given this object. Their results are looked up by type or name, and two helpers combine the
 * end-request detection with other boolean checks.
 */
package ai.ixsabex.pipeline

import ai.ixsabex.Textual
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
import reactor.core.publisher.Flux
import reactor.core.publisher.Mono
import reactor.core.scheduler.Scheduler
import kotlin.reflect.KClass

class Input(
    scheduler: Scheduler,
    turnElements: Flux<Any>,
    val context: Context,
    detectors: List<Detector<Context, *>> = listOf(),
    extractors: List<Extractor<Context>> = listOf(),
    entityRecognizers: List<EntityRecognizer<Context>> = listOf(),
    intentRecognizer: IntentRecognizer<Context> = IntentRecognizer.empty
) {

    /**
     * publish().autoConnect() shares one subscription to the turn elements, started by the first
     * subscriber, so elements already emitted are missed by anyone subscribing later.
     */
    val textualElements: Flux<Textual> = turnElements
        .filter { it is Textual }
        .cast(Textual::class.java)
        .publish()
        .autoConnect()

    // A single Text element is used as is, otherwise all textual elements are joined
    val transcript: Mono<Text> = textualElements.collectList().map {
        // A lone Text keeps its identity; two or more elements, or one non-Text element, become a
        // new trimmed Text.
        if (it.size == 1 && it[0] is Text) {
            it[0] as Text
        } else {
            Text(it.concat { it.text }.trim())
        }
    }.cache().publishOn(scheduler)

    val intent: Mono<Intent> = transcript.flatMap { intentRecognizer.process(context, this) }.cache()
    val detections: List<TypedValue<*>> = detectors.map { it.process(context, this) }
    /**
     * Maps are merged in the order their Monos complete, so on a duplicate key the value that
     * arrives later wins.
     */
    val entities: Mono<Map<String, Any>> = Flux.fromIterable(entityRecognizers.map { it.process(context, this) }).flatMap { it }.collectList().map { it.fold(mapOf<String, Any>()) { a, b -> a + b }}.cache()
    val extractions: List<NamedValue<Boolean>> = extractors.map { it.process(context, this) }

    fun <T : Any> detectedValueOf(type: KClass<T>): Mono<T> =
        detections.first { it.type == type }.let { detection -> context.span.flatSpan("detection:${detection.type.qualifiedName}") { detection.value as Mono<T> } }.cache()

    inline fun <reified T : Any> detectedValueOf() = detectedValueOf(T::class)

    /**
     * Throws NoSuchElementException when no extraction has this name.
     */
    fun extractionResult(name: String): Mono<Boolean> = extractions.first { it.name == name }.value

    fun extractions(): Flux<Boolean> = Flux.fromIterable(extractions.map { extraction -> context.span.flatSpan("extraction:${extraction.name}") { extraction.value }}).flatMap { it }

    // True when end was requested and all other values are true
    fun ifEndRequested(vararg other: Mono<Boolean>): Mono<Boolean> {
       // zip keeps argument order, so index 0 is the end request; with state true and others true
       // and false, the result is false.
       return Mono.zip(listOf(detectedValueOf<EndRequest>()) + other) {
            val endRequest = it[0] as EndRequest
            if (endRequest.state)
                it.drop(1).all { it == true }
            else
                false
        }
    }

    // True when end was not requested and all other values are true
    fun unlessEndRequested(vararg other: Mono<Boolean>): Mono<Boolean> {
       return Mono.zip(listOf(detectedValueOf<EndRequest>()) + other) {
            val endRequest = it[0] as EndRequest
            if (!endRequest.state)
                it.drop(1).all { it == true }
            else
                false
        }
    }

    override fun toString() = this::class.simpleName + "(turn.id = ${context.turn.id})"

}
