/*
 * Source-side role with a plain-text description; it starts with no skill-set refs unless some are
 * given.
 */
package ai.ixsabex.asset

import ai.ixsabex.type.Ref
import com.fasterxml.jackson.annotation.JsonIgnore
import java.time.Instant

data class Role(
        override val name: String,
        val description: String,
        override val skillSetRefs: List<Ref> = listOf(),
        override @JsonIgnore var created: Instant = Instant.MIN,
        override @JsonIgnore var lastModified: Instant = Instant.now()
) : SourceAsset(), PersonaConfiguration
