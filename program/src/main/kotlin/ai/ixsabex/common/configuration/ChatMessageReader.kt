/*
 * Rebuilds chat message objects from stored BSON documents, picking the message type by the simple
 * class name in "_class" and reading each type's own keys. Blank text becomes a placeholder for
 * user and system messages, and an AI message without text is rebuilt from its tool execution
 * requests.
 */
package ai.ixsabex.common.configuration

import dev.langchain4j.agent.tool.ToolExecutionRequest
import dev.langchain4j.data.message.AiMessage
import dev.langchain4j.data.message.ChatMessage
import dev.langchain4j.data.message.SystemMessage
import dev.langchain4j.data.message.ToolExecutionResultMessage
import dev.langchain4j.data.message.UserMessage
import org.bson.Document
import org.springframework.data.convert.ReadingConverter
import org.springframework.stereotype.Component

@Component
@ReadingConverter
class ChatMessageReader : MongoConverter<Document, ChatMessage> {
    override fun convert(source: Document): ChatMessage {
        val clazz = source["_class"] as String
        // Only the part after the last dot is compared, so any package prefix matches; a missing
        // "_class" already fails on the cast above.
        val className = clazz.substringAfterLast('.')
        if (className == UserMessage::class.java.simpleName) {
            val contents = source["contents"] as? ArrayList<*>
                ?: return UserMessage("-Blank UserMessage-")
            // Only the first content element's text is read; an empty contents list makes first()
            // throw.
            val text = (contents.first() as Document)["text"] as? String
            return UserMessage(if (text.isNullOrBlank()) "-Blank UserMessage-"  else text)
        } else if (className == SystemMessage::class.java.simpleName) {
            val text = source["text"] as? String
            return SystemMessage(if (text.isNullOrBlank()) "-Blank SystemMessage-" else text)
        } else if (className == AiMessage::class.java.simpleName) {
            val text = source["text"] as? String
            if (text.isNullOrBlank()) {
                // Any entry that is not a Document, or lacks a String name, _id or arguments,
                // makes the casts below throw.
                val toolExecutionRequests = source["toolExecutionRequests"] as? ArrayList<*>
                val requests = mutableListOf<ToolExecutionRequest>()
                toolExecutionRequests?.forEach{
                    val request = it as Document

                    requests.add(
                        ToolExecutionRequest.builder()
                            .name(request["name"] as String)
                            .id(request["_id"] as String)
                            .arguments(request["arguments"] as String)
                            .build()
                    )
                }
                // With no stored requests this still returns an AiMessage over an empty list.
                return AiMessage(requests)
            }
            return AiMessage(text)
        } else if (className == ToolExecutionResultMessage::class.java.simpleName) {
            val id = source["_id"] as String
            val toolName = source["toolName"] as String
            val text = source["text"] as String
            return ToolExecutionResultMessage(id, toolName, text)
        }
        // Any class name other than these four is rejected.
        throw RuntimeException("Unknown class $className")
    }
}
