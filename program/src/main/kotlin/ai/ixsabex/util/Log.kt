package ai.ixsabex.util

import kotlinx.serialization.Serializable

/**
 * Levels of the entries of a session log.
 */
object Log {
    object Entry {
        @Serializable
        enum class Level { INFO, ERROR }
    }
}
