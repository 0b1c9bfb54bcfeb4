/*
 * Defines the common shape of streamed output items, each tied to a session and optionally a turn.
 * Jackson picks the concrete class from a "type" property, so "token" maps to OutputToken.
 */
package ai.ixsabex.type

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.util.UUID

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type"
)
@JsonSubTypes(
    JsonSubTypes.Type(value = OutputItemElement::class, name = "output-item"),
    JsonSubTypes.Type(value = SpeechItemElement::class, name = "speech-item"),
    JsonSubTypes.Type(value = SpeechElement::class, name = "speech"),
    JsonSubTypes.Type(value = OutputError::class, name = "error"),
    JsonSubTypes.Type(value = OutputToken::class, name = "token"),
    JsonSubTypes.Type(value = Command::class, name = "command")
)
interface OutputElement {
    val sessionId: UUID
    val turnId: UUID?
}
