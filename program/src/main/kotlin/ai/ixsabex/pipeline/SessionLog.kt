package ai.ixsabex.pipeline

import java.util.UUID

/**
 * One log line of a session: its thread, seconds since the session was created, the turn and level.
 */
data class SessionLog(
    val thread: String,
    val relativeTime: Float,
    val sessionId: UUID,
    val turnId: UUID?,
    val level: Level,
    val message: String
) {
    /**
     * Declared from least to most severe.
     */
    enum class Level {
        DEBUG, INFO, WARN, ERROR
    }
}
