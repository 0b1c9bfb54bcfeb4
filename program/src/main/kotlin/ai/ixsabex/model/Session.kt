/*
 * Defines a MongoDB-stored session document with a fixed id, creation time and device, plus
 * mutable archive, persona, turn-tracking, tenant and trace fields. Attributes, the interaction
 * stack and the chosen activity refs are mutable collections changed in place, so copy() shares
 * them between instances.
 */
package ai.ixsabex.model

import ai.ixsabex.asset.ArchiveRef
import ai.ixsabex.type.Entity
import ai.ixsabex.type.ZERO_ID
import ai.ixsabex.type.Ref
import ai.ixsabex.type.WithCreated
import ai.ixsabex.type.newId
import java.time.Instant
import java.util.LinkedList
import java.util.UUID
import org.springframework.data.annotation.Id
import org.springframework.data.mongodb.core.mapping.Document

/**
 * The id defaults to newId() and tenantId to ZERO_ID until a tenant is set; turnCount starts at 0
 * with lastTurnId null.
 */
@Document
data class Session(
    @Id
    override val id: UUID = newId(),
    override val created: Instant = Instant.now(),
    val device: Device,
    val userAgent: String? = null,
    var archive: ArchiveRef,
    var personaRef: Ref? = null,
    var lastTurnId: UUID? = null,
    var turnCount: Int = 0,
    var tenantId: UUID = ZERO_ID,
    var traceId: String? = null,
    var spanId: String? = null,
    val attributes: MutableMap<String, Any> = mutableMapOf(),
    val interactionStack: LinkedList<InteractionStackFrame> = LinkedList(),
    val chosenActivityRefs: LinkedList<Ref> = LinkedList()
) : WithCreated, Entity
