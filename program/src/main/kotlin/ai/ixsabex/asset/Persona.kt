/*
 * Stores a persona asset as a MongoDB document that points to the builds of its roles, character
 * and identity rather than embedding them.
 */
package ai.ixsabex.asset

import ai.ixsabex.type.Ref
import ai.ixsabex.type.newId
import com.fasterxml.jackson.annotation.JsonIgnore
import org.springframework.data.annotation.Id
import org.springframework.data.mongodb.core.index.Indexed
import java.time.Instant
import java.util.UUID

/**
 * Jackson leaves created out of JSON; role builds may be empty, but character and identity builds
 * must be given, and ref is uniquely indexed.
 */
data class Persona(
    @Id override val id: UUID = newId(),
    @JsonIgnore override var created: Instant = Instant.now(),
    override var lastModified: Instant = Instant.now(),
    override val state: AssetState = AssetState.DRAFT,
    override val projectRef: Ref,
    @Indexed(unique = true) override var ref: Ref,
    override val revision: Long = 0,
    override val name: String,
    val roleBuildRefs: List<AssetBuildRef> = listOf(),
    val characterBuildRef: AssetBuildRef,
    val identityBuildRef: AssetBuildRef,
) : EntityAsset
