/*
 * Records one conversational turn, holding the user, the input and output text, and latencies in
 * milliseconds counted from when the transcript arrived. Setting transcript stamps transcripted
 * once. After that, nextToken, nextSentence, nextAudioBlock and the latencyMaskingText setter
 * measure time since that stamp. Each keeps its first value and reports it once to an
 * OpenTelemetry counter tagged with applicationRef. Those calls expect transcript to be set first,
 * except nextAudioBlock, which falls back to 0.
 */
package ai.ixsabex.model

import ai.ixsabex.type.Entity
import ai.ixsabex.type.Ref
import ai.ixsabex.type.Text
import ai.ixsabex.type.Token
import ai.ixsabex.type.TurnMetrics
import ai.ixsabex.type.WithCreated
import ai.ixsabex.type.newId
import ai.ixsabex.util.Locale
import io.opentelemetry.api.common.AttributeKey
import io.opentelemetry.api.common.Attributes
import io.opentelemetry.api.metrics.LongCounter
import org.springframework.data.annotation.Id
import java.time.Duration
import java.time.Instant
import java.time.Instant.now
import java.util.LinkedList
import java.util.UUID

data class Turn(
    @Id
    override val id: UUID = newId(),
    override val created: Instant = now(),
    val user: User,
    val sessionId: UUID,
    val applicationRef: Ref,
    val locale: Locale = Locale.en_US,
    val chosenActivityRefs: LinkedList<Ref> = LinkedList(),
    var input: List<String> = mutableListOf(),
    val output: MutableList<String> = mutableListOf()
) : WithCreated, Entity, TurnMetrics {

    var transcript: Text? = null
        set(value) {
            field = value
            // Only the first assignment stamps the start time, so replacing the transcript later
            // keeps the original turn start.
            if (transcripted == null)
                transcripted = now()
        }

    /**
     * Drops chunks that start with "#" and turns empty chunks into one space, e.g. ["Hi", "#x",
     * "", "there"] gives "Hi there".
     */
    val response get() = output.filterNot { it.startsWith("#") }.joinToString("") { if (it.isEmpty()) " " else it }

    var latencyMaskingText: String? = null
        set(value) {
            // The setter only acts while no masking text is stored, so the first non-null value
            // wins and its delay is recorded once.
            if (field == null) {
                field = value
                maskingTextLatency = Duration.between(transcripted, now()).toMillis()
            }
        }

    override var transcripted: Instant? = null // time of turn start (transcript received)

    override var firstTokenLatency: Long? = null
    override var firstSentenceLatency: Long? = null
    override var firstAudioBlockLatency: Long? = null
    override var lastAudioBlockLatency: Long? = null
    var lastTokenLatency: Long? = null

    var firstSynthesizer: String? = null
    var maskingTextLatency: Long? = null

    var client: TurnMetrics? = null

    fun nextToken(token: Token, counter: LongCounter) {
        // Tokens starting with '#' are skipped here, in the same way that response hides them.
        if (!token.text.startsWith('#')) {
            val latency = Duration.between(transcripted, now()).toMillis()
            if (firstTokenLatency == null) {
                firstTokenLatency = latency
                // Only the first token's latency reaches the counter, while lastTokenLatency keeps
                // moving with every later token.
                counter.add(firstTokenLatency!!, Attributes.of(AttributeKey.stringKey("applicationRef"), applicationRef.value))
            }
            lastTokenLatency = latency
        }
    }

    fun nextSentence(synthesizer: String, counter: LongCounter) {
        if (firstSentenceLatency == null) {
            firstSentenceLatency = Duration.between(transcripted, now()).toMillis()
            firstSynthesizer = synthesizer
            counter.add(firstSentenceLatency!!,
                Attributes.of(
                    AttributeKey.stringKey("applicationRef"), applicationRef.value,
                    AttributeKey.stringKey("synthesizer"), synthesizer,
                )
            )
        }
    }

    fun nextAudioBlock(counter: LongCounter) {
        val latency = transcripted?.let { Duration.between(it, now()).toMillis()} ?: 0L

        if (firstAudioBlockLatency == null) {
            firstAudioBlockLatency = latency
            counter.add(firstAudioBlockLatency!!, Attributes.of(
                AttributeKey.stringKey("applicationRef"), applicationRef.value
            ))
        }
        // This is overwritten on every block, so after the final block it holds the delay until
        // audio ended.
        lastAudioBlockLatency = latency
    }
}
