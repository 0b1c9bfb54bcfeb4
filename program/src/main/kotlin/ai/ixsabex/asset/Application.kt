/*
 * Defines the stored record of an application asset as a Spring Data MongoDB document that fulfils
 * the EntityAsset contract.
 */
package ai.ixsabex.asset

import ai.ixsabex.type.Ref
import ai.ixsabex.type.newId
import java.time.Instant
import java.util.UUID
import org.springframework.data.annotation.Id
import org.springframework.data.mongodb.core.index.Indexed
import org.springframework.data.mongodb.core.mapping.Document

/**
 * A new instance starts as DRAFT at revision 0 with a fresh id. Its two timestamps each call
 * Instant.now(), so they can differ slightly. The ref field carries a unique index.
 */
@Document
data class Application(
    @Id override val id: UUID = newId(),
    override var created: Instant = Instant.now(),
    override var lastModified: Instant = Instant.now(),
    override val state: AssetState = AssetState.DRAFT,
    override val projectRef: Ref,
    @Indexed(unique = true) override var ref: Ref,
    override val revision: Revision = 0,
    override val name: String,
    val personaEntityRefs: List<AssetEntityRef>,
    val languages: List<String> = emptyList(),
    val urlScheme: String = "ixsabex",
    val appleStoreRef: String = "cs/app/ixsabex/id6502934124",
    val googleStoreRef: String = "ai.ixsabex.android"
) : EntityAsset
