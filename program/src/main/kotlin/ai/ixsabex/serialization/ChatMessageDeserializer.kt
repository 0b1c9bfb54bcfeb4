/*
 * Rebuilds langchain4j chat messages from JSON trees for Jackson. The message kind comes from an
 * explicit type field or is inferred from which fields are present. Each kind is then built from
 * its own fields, and a missing required field makes the call throw.
 */
package ai.ixsabex.serialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import dev.langchain4j.agent.tool.ToolExecutionRequest
import dev.langchain4j.data.message.AiMessage
import dev.langchain4j.data.message.ChatMessage
import dev.langchain4j.data.message.ChatMessageType
import dev.langchain4j.data.message.SystemMessage
import dev.langchain4j.data.message.ToolExecutionResultMessage
import dev.langchain4j.data.message.UserMessage

class ChatMessageDeserializer : JsonDeserializer<ChatMessage>() {

    override fun deserialize(parser: JsonParser, context: DeserializationContext?): ChatMessage = parser.codec.readTree<JsonNode>(parser).run {
        // An explicit type wins and must exactly match a ChatMessageType constant name, or valueOf
        // throws. Otherwise a toolName field means a tool result, e.g.
        // {"toolName":"x","id":"1","text":"ok"}, and anything else is read as a user message.
        val type = if (this["type"]?.textValue() != null) ChatMessageType.valueOf(this["type"].textValue())
        else if (this["toolName"]?.textValue() != null) ChatMessageType.TOOL_EXECUTION_RESULT
        else ChatMessageType.USER
        when (type) {
            ChatMessageType.USER -> UserMessage(this["text"].textValue())
            ChatMessageType.SYSTEM -> SystemMessage(this["text"].textValue())
            // AI messages carry either text or a toolExecutionRequests array. Non-null text wins;
            // otherwise every array element becomes a request built from its id, name and
            // arguments strings.
            ChatMessageType.AI ->
                if (this["text"]?.textValue() != null) AiMessage(this["text"].textValue())
                else AiMessage(this["toolExecutionRequests"].map {
                    ToolExecutionRequest.builder()
                        .id(it["id"].textValue())
                        .name(it["name"].textValue())
                        .arguments(it["arguments"].textValue())
                        .build()
                })
            // Constructor arguments run in this order: id, tool name, then result text.
            ChatMessageType.TOOL_EXECUTION_RESULT -> ToolExecutionResultMessage(
                this["id"].textValue(),
                this["toolName"].textValue(),
                this["text"].textValue()
            )
            else -> throw IllegalStateException("Unknown ChatMessage type: ${this["type"].textValue()}")
        }
    }
}
