/*
 * Checks the ObjectMapper from JacksonConfiguration and the ChatMessageReader on langchain4j and
 * project types. The tests cover round trips of chat message lists, the plain JSON form of refs,
 * locales, instants and token usage, and reading a message with no type from its fields. The
 * reader tests turn stored BSON Documents, tagged with "_class", into chat messages.
 */
package ai.ixsabex.common.configuration

import ai.ixsabex.type.Ref
import ai.ixsabex.util.Locale
import com.fasterxml.jackson.module.kotlin.readValue
import dev.langchain4j.agent.tool.JsonSchemaProperty
import dev.langchain4j.agent.tool.ToolExecutionRequest
import dev.langchain4j.agent.tool.ToolSpecification
import dev.langchain4j.data.message.AiMessage
import dev.langchain4j.data.message.ChatMessage
import dev.langchain4j.data.message.SystemMessage
import dev.langchain4j.data.message.ToolExecutionResultMessage
import dev.langchain4j.data.message.UserMessage
import dev.langchain4j.model.output.TokenUsage
import java.time.Instant
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import org.bson.Document
import org.junit.jupiter.api.Test

class JacksonConfigurationTest {

    /**
     * Holds one value of each type the mapper has special handling for, so a single write and read
     * covers all of them.
     */
    data class Stored(
        val ref: Ref,
        val locale: Locale,
        val time: Instant,
        val usage: TokenUsage,
        val tool: ToolSpecification,
        val messages: List<ChatMessage>
    )

    /**
     * The mapper is configured with an empty set.
     */
    private val mapper = JacksonConfiguration().configuredObjectMapper(setOf())

    private val request = ToolExecutionRequest.builder().id("call-1").name("weather").arguments("""{"city":"Prague"}""").build()

    @Test
    fun `a chat-message list round-trips through the mapper`() {
        val messages = listOf(
            SystemMessage("You are Poppy."),
            UserMessage("What is the weather?"),
            AiMessage(listOf(request)),
            ToolExecutionResultMessage("call-1", "weather", "Sunny"),
            AiMessage("It is sunny.")
        )
        /**
         * A round trip has to keep each message's concrete subtype, including the AI message that
         * carries a tool request.
         */
        assertEquals(messages, mapper.readValue<List<ChatMessage>>(mapper.writeValueAsString(messages)))
    }

    @Test
    fun `the named types are written plainly and read back`() {
        val stored = Stored(
            Ref("persona/poppy"),
            Locale.cs_CZ,
            Instant.parse("2024-05-01T10:15:30.120Z"),
            TokenUsage(12, 5),
            ToolSpecification.builder().name("weather").description("Weather in a city")
                .addParameter("city", JsonSchemaProperty.STRING).build(),
            listOf(UserMessage("Hi"))
        )
        val json = mapper.writeValueAsString(stored)
        // The expected strings use the indented form written by the mapper. The total token count
        // is 12 + 5 = 17.
        listOf(""""ref" : "persona/poppy"""", """"locale" : "cs_CZ"""", """"time" : "2024-05-01T10:15:30.120Z"""",
            """"totalTokenCount" : 17""", """"type" : "USER"""").forEach { assertTrue(it in json, json) }
        assertEquals(stored, mapper.readValue<Stored>(json))
    }

    @Test
    fun `a message without a type is read by its fields`() {
        // With no type field, the message kind is taken from its fields: id, toolName and text
        // give a tool result, and text alone gives a user message.
        assertEquals(ToolExecutionResultMessage("call-1", "weather", "Sunny"),
            mapper.readValue<ChatMessage>("""{"id":"call-1","toolName":"weather","text":"Sunny"}"""))
        assertEquals(UserMessage("Hi"), mapper.readValue<ChatMessage>("""{"text":"Hi"}"""))
    }

    @Test
    fun `stored documents become chat messages`() {
        val reader = ChatMessageReader()
        // Builds a stored document whose "_class" is the full langchain4j class name, followed by
        // the given fields.
        fun stored(type: String, vararg fields: Pair<String, Any>) =
            Document("_class", "dev.langchain4j.data.message.$type").apply { fields.forEach { (k, v) -> append(k, v) } }
        // The reader takes user text from "contents". A missing or blank text becomes "-Blank
        // <type>-", and "_id" is mapped to the tool request or result id.
        assertEquals(
            listOf(
                UserMessage("Hi"),
                UserMessage("-Blank UserMessage-"),
                SystemMessage("-Blank SystemMessage-"),
                AiMessage(listOf(request)),
                ToolExecutionResultMessage("call-1", "weather", "Sunny")
            ),
            listOf(
                stored("UserMessage", "contents" to arrayListOf(Document("text", "Hi"))),
                stored("UserMessage"),
                stored("SystemMessage", "text" to " "),
                stored("AiMessage", "toolExecutionRequests" to arrayListOf(
                    Document("_id", "call-1").append("name", "weather").append("arguments", """{"city":"Prague"}""")
                )),
                stored("ToolExecutionResultMessage", "_id" to "call-1", "toolName" to "weather", "text" to "Sunny")
            ).map(reader::convert)
        )
        // A class name the reader does not know makes it throw.
        assertFailsWith<RuntimeException> { reader.convert(stored("CustomMessage")) }
    }
}
