/*
 * Holds one serializable session log record, linking a message and level to a timestamp, thread
 * and optional turn.
 */
package ai.ixsabex.client.model

import ai.ixsabex.time.currentTimeInstant
import ai.ixsabex.util.Log
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Serialization uses the primary constructor, so decoded input may omit threadName and turnId. A
 * call giving only msg resolves to the secondary constructor, which stamps the current time at
 * INFO level.
 */
@Serializable
data class SessionLogModel(val created: Instant,
                           val threadName: String = "client",
                           val relativeTime: Float,
                           val sessionId: String,
                           val turnId: String? = null,
                           val level: Log.Entry.Level,
                           val msg: String) {

    // Entry logged on the client thread, without a turn
    constructor(created: Instant = currentTimeInstant(),
                relativeTime: Float = 0f,
                sessionId: String = "",
                level: Log.Entry.Level = Log.Entry.Level.INFO,
                msg: String) : this(created, "client", relativeTime, sessionId, null, level, msg)
}
