package ai.ixsabex.type

import java.time.Instant
import java.util.UUID

/**
 * Something stored under its own id.
 */
interface Entity {
    val id: UUID
}

interface WithCreated {
    val created: Instant
}

interface WithLastModified {
    val lastModified: Instant
}
