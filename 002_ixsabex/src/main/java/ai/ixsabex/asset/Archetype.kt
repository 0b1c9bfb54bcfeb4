/*
 * Holds an archetype asset with a required driver and trait settings.
 */
package ai.ixsabex.asset

import com.fasterxml.jackson.annotation.JsonIgnore
import java.time.Instant

/**
 * Jackson ignores created and lastModified; created defaults to Instant.MIN, lastModified to
 * construction time.
 */
data class Archetype(
        override val name: String,
        val description: String = "",
        val driver: Driver,
        val traits: CharacterTraits = CharacterTraits(),
        val dominantTraits: DominantTraits = DominantTraits(),
        @JsonIgnore override var created: Instant = Instant.MIN,
        @JsonIgnore override var lastModified: Instant = Instant.now()
) : SourceAsset()
