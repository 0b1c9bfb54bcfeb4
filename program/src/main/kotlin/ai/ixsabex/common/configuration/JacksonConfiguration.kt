/*
 * Builds the application ObjectMapper bean from a Java time module, one module of custom
 * serializers, deserializers and mixins built here, and every SimpleModule bean Spring injects.
 * The modules are collected in a list and registered in one call, and the Kotlin module is
 * registered after them. Chat messages are read through a single deserializer for the ChatMessage
 * base type but written through a serializer per concrete message class. The LangChain4j tool
 * types get their own mixins, while their builders share one builder mixin.
 */
package ai.ixsabex.common.configuration

import ai.ixsabex.channel.item.OutputItem
import ai.ixsabex.serialization.AiMessageSerializer
import ai.ixsabex.serialization.ChatMessageDeserializer
import ai.ixsabex.serialization.InstantDeserializer
import ai.ixsabex.serialization.InstantSerializer
import ai.ixsabex.serialization.LocaleDeserializer
import ai.ixsabex.serialization.LocaleSerializer
import ai.ixsabex.serialization.NoPrefixBuilderMixin
import ai.ixsabex.serialization.OutputItemSerializer
import ai.ixsabex.serialization.PrivateFieldsMixin
import ai.ixsabex.serialization.RefDeserializer
import ai.ixsabex.serialization.RefSerializer
import ai.ixsabex.serialization.SystemMessageSerializer
import ai.ixsabex.serialization.ToolExecutionRequestMixin
import ai.ixsabex.serialization.ToolExecutionResultMessageSerializer
import ai.ixsabex.serialization.ToolParametersMixin
import ai.ixsabex.serialization.ToolSpecificationMixin
import ai.ixsabex.serialization.UserMessageSerializer
import ai.ixsabex.type.Ref
import ai.ixsabex.util.Locale
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.Module
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import dev.langchain4j.agent.tool.ToolExecutionRequest
import dev.langchain4j.agent.tool.ToolParameters
import dev.langchain4j.agent.tool.ToolSpecification
import dev.langchain4j.data.message.AiMessage
import dev.langchain4j.data.message.ChatMessage
import dev.langchain4j.data.message.SystemMessage
import dev.langchain4j.data.message.ToolExecutionResultMessage
import dev.langchain4j.data.message.UserMessage
import dev.langchain4j.model.output.TokenUsage
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import java.time.Instant

/**
 * Configuration of the application's Jackson ObjectMapper.
 * Registers custom serializers, deserializers and mixins, including mixins for builders without "set" prefixes.
 */
@Configuration
open class JacksonConfiguration {

    @Bean
    open fun configuredObjectMapper(simpleModules: Set<SimpleModule>): ObjectMapper {
        val modules = mutableListOf<Module>()

        // Configure Java 8 Date/Time module
        modules.add(JavaTimeModule())

        // Register custom serializers/deserializers
        val simpleModule = SimpleModule().apply {
            addSerializer(Ref::class.java, RefSerializer())
            addDeserializer(Ref::class.java, RefDeserializer())

            addSerializer(Locale::class.java, LocaleSerializer())
            addDeserializer(Locale::class.java, LocaleDeserializer())

            addSerializer(Instant::class.java, InstantSerializer())
            addDeserializer(Instant::class.java, InstantDeserializer())

            // Chat message serializers/deserializer
            addDeserializer(ChatMessage::class.java, ChatMessageDeserializer())
            addSerializer(AiMessage::class.java, AiMessageSerializer())
            addSerializer(UserMessage::class.java, UserMessageSerializer())
            addSerializer(SystemMessage::class.java, SystemMessageSerializer())
            addSerializer(ToolExecutionResultMessage::class.java, ToolExecutionResultMessageSerializer())
            addSerializer(OutputItem::class.java, OutputItemSerializer())

            // LangChain ToolSpecification and ToolParameters setup
            setMixInAnnotation(ToolSpecification::class.java, ToolSpecificationMixin::class.java)
            // The same builder mixin is reused for the ToolSpecification, ToolParameters and
            // ToolExecutionRequest builders, so a change to it affects all three.
            setMixInAnnotation(ToolSpecification.Builder::class.java, NoPrefixBuilderMixin::class.java)
            setMixInAnnotation(ToolParameters::class.java, ToolParametersMixin::class.java)
            setMixInAnnotation(ToolParameters.Builder::class.java, NoPrefixBuilderMixin::class.java)

            setMixInAnnotation(ToolExecutionRequest::class.java, ToolExecutionRequestMixin::class.java)
            setMixInAnnotation(ToolExecutionRequest.Builder::class.java, NoPrefixBuilderMixin::class.java)

            // TokenUsage gets only a mixin and no serializer of its own.
            setMixInAnnotation(TokenUsage::class.java, PrivateFieldsMixin::class.java)
        }
        modules.add(simpleModule)

        // Add any other registered simple modules
        modules.addAll(simpleModules)

        return ObjectMapper().apply {
            enable(SerializationFeature.INDENT_OUTPUT)
            // Properties with no matching field are ignored instead of failing, so payloads with
            // extra fields still deserialize.
            disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)

            registerModules(modules)
            // Registered after the list, so Kotlin classes are handled without each needing its
            // own serializer.
            registerKotlinModule()
        }
    }
}
