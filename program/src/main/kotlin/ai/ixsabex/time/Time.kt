package ai.ixsabex.time

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Milliseconds since the epoch.
 */
fun currentTime(): Long = System.currentTimeMillis()

fun currentTimeInstant(): Instant = Clock.System.now()
