/*
 * Sends each message to the class logger and also records it as a SessionLog stamped with the
 * thread, seconds since session creation, session id and last turn id. Records build up in logs
 * and are pushed through a multicast sink while any subscriber exists, so a subscriber sees only
 * records made after it subscribes.
 */
package ai.ixsabex.pipeline

import ai.ixsabex.model.Session
import ai.ixsabex.pipeline.SessionLog.Level
import ai.ixsabex.pipeline.SessionLog.Level.DEBUG
import ai.ixsabex.pipeline.SessionLog.Level.ERROR
import ai.ixsabex.pipeline.SessionLog.Level.INFO
import ai.ixsabex.pipeline.SessionLog.Level.WARN
import ai.ixsabex.util.Logger
import ai.ixsabex.util.LoggerDelegate
import reactor.core.CoreSubscriber
import reactor.core.publisher.Flux
import reactor.core.publisher.Sinks

/**
 * Custom flux logger for session
 * Allow subscription to log messages
 */
class SessionLogger(private val session: Session) : Flux<SessionLog>(), Logger {

    private val sink = Sinks.many().multicast().onBackpressureBuffer<SessionLog>()
    private val flux = sink.asFlux()
    private val logger by LoggerDelegate()
    private val startTime = session.created.toEpochMilli()
    val logs = mutableListOf<SessionLog>()

    /**
     * Milliseconds since session creation, scaled to seconds; for example, 2500 ms elapsed gives
     * 2.5.
     */
    private fun getRelativeTime() = ((System.currentTimeMillis() - startTime).toFloat()) / 1000

    /**
     * Synchronized so that list appends and sink emissions from concurrent threads do not
     * interleave. orThrow turns a failed emission into an exception in the logging caller.
     */
    @Synchronized
    private fun nextLog(level: Level, msg: String) {
        val log = SessionLog(
            thread = Thread.currentThread().name,
            relativeTime = getRelativeTime(),
            sessionId = session.id,
            turnId = session.lastTurnId,
            level = level,
            message = msg
        )
        logs.add(log)
        if (sink.currentSubscriberCount() > 0)
            sink.tryEmitNext(log).orThrow()
    }

    override fun subscribe(subscriber: CoreSubscriber<in SessionLog>) {
        flux.subscribe(subscriber)
    }

    override fun debug(msg: String) {
        logger.debug(msg)
        nextLog(DEBUG, msg)
    }

    override fun error(msg: String) {
        logger.error(msg)
        nextLog(ERROR, msg)
    }

    /**
     * The throwable goes only to the class logger; the session record keeps just the message.
     */
    override fun error(msg: String, t: Throwable) {
        logger.error(msg, t)
        nextLog(ERROR, msg)
    }

    override fun info(msg: String) {
        logger.info(msg)
        nextLog(INFO, msg)
    }

    override fun warn(msg: String) {
        logger.warn(msg)
        nextLog(WARN, msg)
    }
}
