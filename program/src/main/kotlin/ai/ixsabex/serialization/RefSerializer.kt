package ai.ixsabex.serialization

import ai.ixsabex.type.Ref
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.ser.std.StdSerializer

/**
 * Writes a reference as its plain value, e.g. "persona/poppy".
 */
class RefSerializer : StdSerializer<Ref>(Ref::class.java) {
    /**
     * Only the value is written, so a Ref appears as a JSON string, not as an object.
     */
    override fun serialize(value: Ref, gen: JsonGenerator, provider: SerializerProvider) =
        gen.writeString(value.value)
}

/**
 * Reads the plain value that RefSerializer writes.
 */
class RefDeserializer : StdDeserializer<Ref>(Ref::class.java) {
    /**
     * Any string becomes a Ref as it is; nothing here checks its form.
     */
    override fun deserialize(parser: JsonParser, context: DeserializationContext): Ref =
        Ref(parser.valueAsString)
}
