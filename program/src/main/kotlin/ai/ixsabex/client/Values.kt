/*
 * A shared Jackson mapper for the client's JSON. It writes indented output, accepts unknown
 * fields, handles Instant with custom code and supports Kotlin classes.
 */
package ai.ixsabex.client

import ai.ixsabex.serialization.InstantDeserializer
import ai.ixsabex.serialization.InstantSerializer
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import java.time.Instant

val objectMapper: ObjectMapper = ObjectMapper()
    .enable(SerializationFeature.INDENT_OUTPUT)
    .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
    .registerModules(
        SimpleModule().apply {
            // Instant values are read and written by the project's own serializer and
            // deserializer.
            addSerializer(Instant::class.java, InstantSerializer())
            addDeserializer(Instant::class.java, InstantDeserializer())
        }
    )
    .registerKotlinModule()
