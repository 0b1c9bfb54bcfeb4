/*
 * Wraps named model outputs and turns one output into a typed list, parsing BYTES entries as JSON.
 */
package ai.ixsabex.ai

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper

import kotlin.jvm.java
import kotlin.reflect.KClass

class InferenceModelResult(
        val rawResults: List<OutputItem>,
        val objectMapper: ObjectMapper
) {
    data class OutputItem(val name: String, val type: String, val value: List<Any>)

    /**
     * Byte-array values are parsed into the reified type; any other type is cast without a check,
     * so a mismatch shows only when elements are used.
     */
    inline fun <reified T> getResult(name: String): List<T> {
        val item = rawResults.find { it.name == name }
            ?: throw IllegalStateException("No output with name $name found")
        return if (item.type == "BYTES") {
            item.value.map {
                objectMapper.readValue<T>((it as ByteArray).inputStream(), object : TypeReference<T>() {})
            }
        } else {
            @Suppress("UNCHECKED_CAST")
            item.value as List<T>
        }
    }

    /**
     * Non-inline variant for callers that hold a KClass instead of a reified type.
     */
    fun <T : Any> getResult(name: String, outputClass: KClass<T>?): List<T> {
        val item = rawResults.find { it.name == name }
            ?: throw IllegalStateException("No output with name $name found")
        // With a null outputClass, BYTES values come back as raw byte arrays.
        if (item.type == "BYTES" && outputClass != null) {
            return item.value.map {
                objectMapper.readValue((it as ByteArray).inputStream(), outputClass.java)
            }
        }
        @Suppress("UNCHECKED_CAST")
        return item.value as List<T>
    }
}
