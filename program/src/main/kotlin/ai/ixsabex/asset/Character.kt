/*
 * Holds a character asset that also acts as a persona configuration, with skill set references and
 * an optional archetype build reference.
 */
package ai.ixsabex.asset

import ai.ixsabex.type.Ref
import com.fasterxml.jackson.annotation.JsonIgnore
import java.time.Instant

/**
 * created defaults to Instant.MIN, and neither timestamp goes through Jackson.
 */
data class Character(
        override val name: String,
        val description: String = "",
        override val skillSetRefs: List<Ref> = listOf(),
        val archetypeBuildRef: AssetBuildRef? = null,
        val traits: CharacterTraits = CharacterTraits(),
        @JsonIgnore override var created: Instant = Instant.MIN,
        @JsonIgnore override var lastModified: Instant = Instant.now()
) : SourceAsset(), PersonaConfiguration
