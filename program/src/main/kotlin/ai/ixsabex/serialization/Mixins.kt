package ai.ixsabex.serialization

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder
import dev.langchain4j.agent.tool.ToolExecutionRequest
import dev.langchain4j.agent.tool.ToolParameters
import dev.langchain4j.agent.tool.ToolSpecification
import dev.langchain4j.model.chat.request.json.JsonObjectSchema

/**
 * For the langchain4j builders, whose setters are named after their properties ("name(…)", not
 * "setName(…)").
 */
@JsonPOJOBuilder(withPrefix = "")
abstract class NoPrefixBuilderMixin {
    /**
     * ToolSpecification.Builder takes its parameters in two forms; "toolParameters" reads the
     * ToolParameters one.
     */
    @JsonProperty("toolParameters")
    abstract fun parameters(parameters: ToolParameters): Any
}

/**
 * Maps a type by its private fields rather than its accessors, which have no "get" prefix.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
abstract class PrivateFieldsMixin

/**
 * Name, description and toolParameters by field, read through the builder. The JSON-schema form
 * of the parameters is left out: its elements carry no type to be read back by.
 */
@JsonDeserialize(builder = ToolSpecification.Builder::class)
abstract class ToolSpecificationMixin : PrivateFieldsMixin() {
    @JsonIgnore
    private val parameters: JsonObjectSchema? = null
}

/**
 * Type, properties and required by field, read through the builder.
 */
@JsonDeserialize(builder = ToolParameters.Builder::class)
abstract class ToolParametersMixin : PrivateFieldsMixin()

/**
 * Id, name and arguments by field, read through the builder.
 */
@JsonDeserialize(builder = ToolExecutionRequest.Builder::class)
abstract class ToolExecutionRequestMixin : PrivateFieldsMixin()
