package ai.ixsabex.serialization

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import dev.langchain4j.data.message.AiMessage
import dev.langchain4j.data.message.ChatMessage
import dev.langchain4j.data.message.SystemMessage
import dev.langchain4j.data.message.ToolExecutionResultMessage
import dev.langchain4j.data.message.UserMessage

/**
 * Writes a chat message as an object with its "type" (a ChatMessageType name) first and the
 * fields that ChatMessageDeserializer reads back after it.
 */
abstract class ChatMessageSerializer<M : ChatMessage>(type: Class<M>) : StdSerializer<M>(type) {

    /**
     * The type is written before the fields, so a reader knows the message class from the first
     * field it reads.
     */
    override fun serialize(value: M, gen: JsonGenerator, provider: SerializerProvider) {
        gen.writeStartObject()
        // The enum name, such as USER or AI, is what the reader maps back to a message class.
        gen.writeStringField("type", value.type().name)
        writeFields(value, gen)
        gen.writeEndObject()
    }

    /**
     * Implementations write only their own fields; serialize opens and closes the enclosing object
     * around them.
     */
    abstract fun writeFields(value: M, gen: JsonGenerator)
}

/**
 * Writes "text", and "toolExecutionRequests" (id, name, arguments) when the message has them.
 */
class AiMessageSerializer : ChatMessageSerializer<AiMessage>(AiMessage::class.java) {
    override fun writeFields(value: AiMessage, gen: JsonGenerator) {
        gen.writeStringField("text", value.text())
        // Without tool requests the field is left out entirely, not written as an empty list.
        if (value.hasToolExecutionRequests())
            gen.writeObjectField("toolExecutionRequests", value.toolExecutionRequests())
    }
}

/**
 * Writes "text", the message's single text.
 */
class UserMessageSerializer : ChatMessageSerializer<UserMessage>(UserMessage::class.java) {
    override fun writeFields(value: UserMessage, gen: JsonGenerator) =
        gen.writeStringField("text", value.singleText())
}

/**
 * Writes "text", the system message's text.
 */
class SystemMessageSerializer : ChatMessageSerializer<SystemMessage>(SystemMessage::class.java) {
    override fun writeFields(value: SystemMessage, gen: JsonGenerator) =
        gen.writeStringField("text", value.text())
}

/**
 * Writes "id" (of the tool execution request answered), "toolName" and "text".
 */
class ToolExecutionResultMessageSerializer : ChatMessageSerializer<ToolExecutionResultMessage>(ToolExecutionResultMessage::class.java) {
    override fun writeFields(value: ToolExecutionResultMessage, gen: JsonGenerator) {
        // The id ties this result to the tool execution request with the same id in an earlier AI
        // message.
        gen.writeStringField("id", value.id())
        gen.writeStringField("toolName", value.toolName())
        gen.writeStringField("text", value.text())
    }
}
