/*
 * Stores a knowledge asset as a MongoDB document, with shared asset fields from EntityAsset and
 * its parsed documents embedded.
 */
package ai.ixsabex.asset

import ai.ixsabex.type.Ref
import ai.ixsabex.type.newId
import org.springframework.data.annotation.Id
import org.springframework.data.mongodb.core.index.Indexed
import java.time.Instant
import java.util.UUID

/**
 * A new instance starts as DRAFT at revision 0 with a fresh id; the unique index on ref rejects a
 * second asset with the same ref.
 */
data class Knowledge(
    @Id override val id: UUID = newId(),
    override var created: Instant = Instant.now(),
    override var lastModified: Instant = Instant.now(),
    override val state: AssetState = AssetState.DRAFT,
    override val projectRef: Ref,
    @Indexed(unique = true) override var ref: Ref,
    override val revision: Long = 0,
    override val name: String,
    val description: String = "",
    val documents: List<KnowledgeDocument> = listOf(),
) : EntityAsset
