/*
 * Character as an RAsset and PersonaConfiguration, pairing name and skill-set refs with a
 * description function and traits.
 */
package ai.ixsabex.asset

import ai.ixsabex.pipeline.function.DescriptionFunction
import ai.ixsabex.type.Ref

data class RCharacter(
        override val name: String,
        override val skillSetRefs: List<Ref>,
        val description: DescriptionFunction,
        val traits: CharacterTraits

) : RAsset(), PersonaConfiguration
