/*
 * Ties a persona's UUID, ref and revision to its role build refs and to one character build ref
 * and one identity build ref.
 */
package ai.ixsabex.asset

import ai.ixsabex.type.Ref
import java.util.UUID

data class RPersona(
        val id: UUID,
        val ref: Ref,
        override val name: String,
        val revision: Long,
        val roleBuildRefs: List<Ref>,
        val characterBuildRef: Ref,
        val identityBuildRef: Ref

) : RAsset()
