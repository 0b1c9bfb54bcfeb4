/*
 * Wraps client work in OpenTelemetry spans. withUserInputTrace opens a span for a user input and
 * passes its context to the channel's sessionTrace before running the block. withOutputItemTrace
 * opens a span for each output item, nested under the parent when one is given, and tags it
 * through addOutputItemAttributes. Both end the span in finally, so it closes even when the block
 * throws.
 */
package ai.ixsabex.client

import ai.ixsabex.channel.item.ActionsItem
import ai.ixsabex.channel.item.ErrorItem
import ai.ixsabex.channel.item.InputItem
import ai.ixsabex.channel.item.OutputItem
import ai.ixsabex.channel.item.PersonaItem
import ai.ixsabex.channel.item.SessionEndItem
import ai.ixsabex.channel.item.SpeechItem
import ai.ixsabex.channel.item.VisualItem
import ai.ixsabex.client.channel.ClientChannel
import ai.ixsabex.telemetry.Telemetry
import io.opentelemetry.api.trace.Span

suspend inline fun ClientChannel.withUserInputTrace(block: suspend (Span) -> Unit) {
    val span = Telemetry.suspendableTrace.startSpan("ClientModel.onUserInput")
    try {
        // Called before block, so sessionTrace receives the span's context before any work inside
        // block starts.
        sessionTrace(span.spanContext)
        block(span)
    } finally {
        span.end()
    }
}

suspend inline fun withOutputItemTrace(outputItem: OutputItem, parent: Span?, block: suspend (Span) -> Unit) {
    // A SpeechItem, for example, gives ClientModel.process:SpeechItem, and a class with no simple
    // name, such as an anonymous one, falls back to UnknownItem.
    val spanName = "ClientModel.process:${outputItem::class.simpleName ?: "UnknownItem"}"
    val span = parent?.let {
        Telemetry.suspendableTrace.startSpan(it, spanName)
    } ?: Telemetry.suspendableTrace.startSpan(spanName)
    span.addOutputItemAttributes(outputItem)
    try {
        block(span)
    } finally {
        span.end()
    }
}

fun Span.addOutputItemAttributes(item: OutputItem) {
    // Item types not listed here get no attributes, and null VisualItem fields are stored as empty
    // strings.
    when (item) {
        is ErrorItem -> {
            setAttribute("text", item.text)
            setAttribute("source", item.source)
        }
        is VisualItem -> {
            setAttribute("name", item.name ?: "")
            setAttribute("text", item.text ?: "")
            setAttribute("image", item.image ?: "")
            setAttribute("personaId", item.personaId ?: "")
        }
        is ActionsItem -> {
            setAttribute("title", item.content.title)
            setAttribute("size", item.content.tiles.size.toLong())
        }
        is SpeechItem -> {
            setAttribute("text", item.text)
            setAttribute("url", item.url)
            setAttribute("style", item.style)
        }
        is InputItem -> {
            setAttribute("name", item.name)
            setAttribute("textInput", item.textInput)
        }
        is PersonaItem -> {
            setAttribute("id", item.id)
            setAttribute("name", item.name)
        }
        is SessionEndItem -> {
            setAttribute("hasRating", item.content.hasRating)
        }
        else -> {}
    }
}
