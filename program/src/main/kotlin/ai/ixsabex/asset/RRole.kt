/*
 * Role as an RAsset and PersonaConfiguration, with its description held as a DescriptionFunction
 * instead of text.
 */
package ai.ixsabex.asset

import ai.ixsabex.pipeline.function.DescriptionFunction
import ai.ixsabex.type.Ref

data class RRole(
        override val name: String,
        override val skillSetRefs: List<Ref>,
        val description: DescriptionFunction

) : RAsset(), PersonaConfiguration
