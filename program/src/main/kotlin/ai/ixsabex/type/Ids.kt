package ai.ixsabex.type

import java.util.UUID

/**
 * A new random id.
 */
fun newId(): UUID = UUID.randomUUID()

/**
 * The id of nothing yet: all zeros.
 */
val ZERO_ID = UUID(0, 0)

/**
 * The id written in this text, e.g. a tenant id read from a manifest.
 */
fun String.id(): UUID = UUID.fromString(this)
