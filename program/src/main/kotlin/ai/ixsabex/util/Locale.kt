/*
 * Models a locale as a language plus an optional country. It converts to and from hyphenated
 * language tags, and uses a separate underscore-joined string as its serialized form.
 */
package ai.ixsabex.util

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = Locale.Serializer::class)
data class Locale(val language: String, val country: String = "") {
    /**
     * A blank country on this side matches any country of the same language, so Locale("en") is
     * similar to en_GB, but en_GB is not similar to Locale("en").
     */
    fun isSimilarTo(locale: Locale) = language == locale.language && (country.isBlank() || country == locale.country)
    companion object {
        val en_US = Locale("en", "US")
        val en_GB = Locale("en", "GB")
        val cs_CZ = Locale("cs", "CZ")
        val empty = Locale("", "")
        // Segments after the second are dropped, so "en-US-x" yields language "en" and country
        // "US".
        fun forLanguageTag(tag: String) = tag.split('-').let { Locale(it[0], if (it.size > 1) it[1]  else "") }
        val supportedLocales = listOf(en_US, en_GB, cs_CZ)
    }

    fun toLanguageTag() =
        language + (if (country.isNotEmpty()) "-$country" else "")

    object Serializer: KSerializer<Locale> {
        override val descriptor = PrimitiveSerialDescriptor("locale", PrimitiveKind.STRING)
        // Splits on underscore, not hyphen, so "en-US" decodes as language "en-US" with an empty
        // country.
        override fun deserialize(decoder: Decoder) = decoder.decodeString().split('_').let { Locale(it[0], if (it.size > 1) it[1] else "") }
        override fun serialize(encoder: Encoder, value: Locale) = encoder.encodeString(value.language + (if (value.country.isNotEmpty()) "_${value.country}" else ""))
    }
}
