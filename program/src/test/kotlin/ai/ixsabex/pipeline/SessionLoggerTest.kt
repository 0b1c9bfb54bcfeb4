/*
 * Tests SessionLogger. Every log call is kept in logs whatever its level, while a subscription
 * only receives entries logged between subscribing and disposing. Each entry takes the session id
 * and the session's lastTurnId as they are when it is logged.
 */
package ai.ixsabex.pipeline

import ai.ixsabex.asset.ArchiveRef
import ai.ixsabex.model.Device
import ai.ixsabex.model.Session
import ai.ixsabex.type.Ref
import java.util.UUID
import kotlin.test.assertEquals
import org.junit.jupiter.api.Test

class SessionLoggerTest {

    @Test
    fun `keeps every log of the session and streams those logged while subscribed`() {
        val session = Session(device = Device(Ref("test")), archive = ArchiveRef.from("ixsabex-test-1.0"))
        val logger = SessionLogger(session)
        logger.info("before")
        // Set after the first log, so that entry keeps a null turn id while the streamed ones
        // carry this id.
        session.lastTurnId = UUID.randomUUID()
        val streamed = mutableListOf<SessionLog>()
        val subscription = logger.subscribe { streamed += it }
        logger.warn("during")
        logger.error("failed", IllegalStateException())
        subscription.dispose()
        logger.debug("after")

        assertEquals(listOf("before", "during", "failed", "after"), logger.logs.map { it.message })
        assertEquals(listOf(SessionLog.Level.INFO, SessionLog.Level.WARN, SessionLog.Level.ERROR, SessionLog.Level.DEBUG), logger.logs.map { it.level })
        assertEquals(listOf("during", "failed"), streamed.map { it.message })
        assertEquals(listOf(null, session.lastTurnId), listOf(logger.logs[0].turnId, streamed[0].turnId))
        assertEquals(session.id, streamed[0].sessionId)
    }
}
