/*
 * Holds one application as an RAsset: its UUID, a reassignable ref, revision, supported languages
 * and persona entity references.
 */
package ai.ixsabex.asset

import ai.ixsabex.type.Ref
import java.util.UUID

data class RApplication(
        val id: UUID,
        var ref: Ref,
        val revision: Long,
        override val name: String,
        val languages: List<String>,
        val personaEntityRefs: List<Ref>

) : RAsset() {



}
