/*
 * Describes a project-bound asset tracked by revision.
 */
package ai.ixsabex.asset

import ai.ixsabex.type.Entity
import ai.ixsabex.type.Ref

interface EntityAsset : Entity, Asset {

    val state: AssetState

    val projectRef: Ref

    val revision: Long

    /**
     * Combines ref with revision, naming this exact version.
     */
    fun entityRef() = AssetEntityRef(ref, revision)

}
