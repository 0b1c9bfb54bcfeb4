/*
 * Stores a user identity whose username defaults to the id's string form and carries a unique
 * MongoDB index, so no two users share a username.
 */
package ai.ixsabex.model

import ai.ixsabex.type.Entity
import ai.ixsabex.type.newId
import org.springframework.data.annotation.Id
import org.springframework.data.mongodb.core.index.Indexed
import java.time.Instant
import java.util.UUID

data class User(
    @Id
    override val id: UUID = newId(),
    @Indexed(unique = true)
    val username: String = id.toString(),
    val name: String? = null,
    val surname: String? = null,
    val created: Instant = Instant.now(),
) : Entity
