/*
 * Holds a character's persona data for serialization, keeping its timestamps out of JSON.
 */
package ai.ixsabex.asset

import ai.ixsabex.type.Ref
import com.fasterxml.jackson.annotation.JsonIgnore
import java.time.Instant

/**
 * Unless set, created stays Instant.MIN while lastModified takes the construction time.
 */
data class Character(
    override val name: String,
    val description: String = "",
    override val skillSetRefs: List<Ref> = listOf(),
    val traits: CharacterTraits = CharacterTraits(),
    @JsonIgnore
    override var created: Instant = Instant.MIN,
    @JsonIgnore
    override var lastModified: Instant = Instant.now()
) : SourceAsset(), PersonaConfiguration
