package ai.ixsabex.serialization

import ai.ixsabex.util.Locale
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.ser.std.StdSerializer

/**
 * Writes a locale in the form its kotlinx serializer uses, e.g. "en_US", or "cs" without a country.
 */
class LocaleSerializer : StdSerializer<Locale>(Locale::class.java) {
    /**
     * The underscore is written only when there is a country, so a Locale with language "cs" and
     * no country gives "cs", not "cs_".
     */
    override fun serialize(value: Locale, gen: JsonGenerator, provider: SerializerProvider) =
        gen.writeString(value.language + (if (value.country.isNotEmpty()) "_${value.country}" else ""))
}

/**
 * Reads the form LocaleSerializer writes.
 */
class LocaleDeserializer : StdDeserializer<Locale>(Locale::class.java) {
    /**
     * Only the first two parts are used, so "en_US_x" reads as language en and country US.
     */
    override fun deserialize(parser: JsonParser, context: DeserializationContext): Locale =
        parser.valueAsString.split('_').let { Locale(it[0], if (it.size > 1) it[1] else "") }
}
