package ai.ixsabex.type

import ai.ixsabex.Textual
import com.fasterxml.jackson.annotation.JsonIgnore
import java.util.UUID

/**
 * A named command to the client with its parameters. As text it is the wire line
 * "#name:key=value&key=value"; a parameter with an empty key gives only its value.
 */
data class Command(
    override val sessionId: UUID,
    override val turnId: UUID?,
    val name: String,
    val params: Map<String, Any> = mapOf()
) : OutputElement, Textual {

    @get:JsonIgnore
    override val text
        get() = "#$name" + if (params.isEmpty()) "" else
            params.entries.joinToString("&", ":") { if (it.key.isEmpty()) "${it.value}" else "${it.key}=${it.value}" }
}
