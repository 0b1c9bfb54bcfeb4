package ai.ixsabex.serialization

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import java.time.Instant

/**
 * Writes an instant as its ISO-8601 text, e.g. "2024-05-01T10:15:30.120Z".
 */
class InstantSerializer : StdSerializer<Instant>(Instant::class.java) {
    /**
     * Instant.toString always uses UTC with a trailing Z and writes fraction digits only as far as
     * needed, in groups of three.
     */
    override fun serialize(value: Instant, gen: JsonGenerator, provider: SerializerProvider) =
        gen.writeString(value.toString())
}

/**
 * Reads the ISO-8601 text that InstantSerializer writes.
 */
class InstantDeserializer : StdDeserializer<Instant>(Instant::class.java) {
    /**
     * A null or malformed value makes Instant.parse throw; it never returns null.
     */
    override fun deserialize(parser: JsonParser, context: DeserializationContext): Instant =
        Instant.parse(parser.valueAsString)
}
