package ai.ixsabex.serialization

import ai.ixsabex.channel.item.OutputItem
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import kotlinx.serialization.json.Json

/**
 * Writes an output item with its own kotlinx serializer, so that Jackson gives the same JSON,
 * with the "type" field, as the channel does.
 */
class OutputItemSerializer : StdSerializer<OutputItem>(OutputItem::class.java) {
    /**
     * The JSON is written raw, so it goes out unchanged rather than as an escaped string, and
     * Jackson's own settings such as indentation do not apply inside it.
     */
    override fun serialize(value: OutputItem, gen: JsonGenerator, provider: SerializerProvider) =
        gen.writeRawValue(Json.encodeToString(OutputItem.serializer(), value))
}
