/*
 * Keeps timing values for the current turn and a running session log in two forms: one growing
 * text buffer and a list of entries stamped with time relative to the session's first transcript.
 * Each logging call launches a coroutine on a private scope that appends to both flows while
 * holding one shared mutex, and returns its Job so callers can join when order matters. The
 * per-turn setters write plain fields without locking; buildLogTurnModel snapshots them and reset
 * clears them. Readers take the same mutex, blocking in getLogs and suspending in
 * getSessionLogEntries.
 */
package ai.ixsabex.client.common

import ai.ixsabex.client.model.LogTurnModel
import ai.ixsabex.client.model.SessionLogModel
import ai.ixsabex.time.currentTime
import ai.ixsabex.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

object LoggerV3 {
    /**
     * SupervisorJob keeps one failed logging coroutine from cancelling the scope or the other
     * pending log jobs.
     */
    private val loggerScope = CoroutineScope(SupervisorJob())

    /**
     * Guards both log and sessionLogEntries so a call's text line and entry are appended together;
     * Mutex is not reentrant, so code holding it must not call another method here that locks.
     */
    internal val logMutex = Mutex()
    /**
     * No method in this object clears this buffer, so it grows for the life of the process.
     */
    internal var log = MutableStateFlow("")
    internal val sessionLogEntries = MutableStateFlow<List<SessionLogModel>>(emptyList())

    /**
     * Set by the first setTranscripted call and left alone by reset, so relative times keep
     * counting across turns until resetFirstSessionTranscript.
     */
    private var firstSessionTranscript: Instant? = null
    private var transcripted: Instant? = null
    private var firstTokenLatency: Long? = null
    private var firstSentenceLatency: Long? = null
    private var firstAudioBlockLatency: Long? = null
    private var lastAudioBlockLatency: Long? = null
    private var audioPlaybackStartLatency: Long? = null

    /**
     * Reads the clock twice, so on the first call the two instants can differ slightly.
     */
    fun setTranscripted() {
        transcripted = Clock.System.now()
        if (firstSessionTranscript == null) {
            firstSessionTranscript = Clock.System.now()
        }
    }

    fun resetFirstSessionTranscript() {
        firstSessionTranscript = null
    }

    fun setFirstTokenLatency(value: Long) {
        firstTokenLatency = value
    }

    fun setFirstSentenceLatency(value: Long) {
        firstSentenceLatency = value
    }

    fun setFirstAudioBlockLatency(value: Long) {
        firstAudioBlockLatency = value
    }

    fun setLastAudioBlockLatency(value: Long) {
        lastAudioBlockLatency = value
    }

    fun setAudioPlaybackStartLatency(value: Long) {
        audioPlaybackStartLatency = value
    }

    /**
     * Clears only the per-turn values; firstSessionTranscript is kept as the anchor for
     * getRelativeTime.
     */
    fun reset() {
        transcripted = null
        firstTokenLatency = null
        firstSentenceLatency = null
        firstAudioBlockLatency = null
        lastAudioBlockLatency = null
        audioPlaybackStartLatency = null
    }

    /**
     * Jobs that get the lock after this call still append to the new empty list.
     */
    suspend fun clearSessionLogEntries() {
        logMutex.withLock {
            sessionLogEntries.value = emptyList()
        }
    }

    /**
     * Reads the fields without the mutex; after reset every value in the model is null.
     */
    fun buildLogTurnModel(): LogTurnModel {
        return LogTurnModel(
            transcripted = transcripted,
            firstTokenLatency = firstTokenLatency,
            firstSentenceLatency = firstSentenceLatency,
            firstAudioBlockLatency = firstAudioBlockLatency,
            lastAudioBlockLatency = lastAudioBlockLatency,
            audioPlaybackStartLatency = audioPlaybackStartLatency
        )
    }

    fun getLogs(): String {
        // Blocks the calling thread until the lock is free; jobs already launched but not yet
        // holding the lock are not reflected in the result.
        return runBlocking {
            logMutex.withLock {
                log.value
            }
        }
    }

    /**
     * Copies each entry with the caller's ids, turnId possibly null, leaving the stored list
     * unchanged.
     */
    suspend fun getSessionLogEntries(sessionId: String, turnId: String?): List<SessionLogModel> {
        return logMutex.withLock {
            sessionLogEntries.value.map {
                it.copy(sessionId = sessionId, turnId = turnId)
            }
        }
    }

    /**
     * The append happens asynchronously, so join the returned Job before a read that must include
     * this message.
     */
    fun input(message: String): Job {
        return loggerScope.launch {
            logMutex.withLock {
                log.update {
                    it + "➡\uFE0F [INPUT] " + message + " \n"
                }
                // The entry holds only the tag and message, without the emoji marker or trailing
                // newline used in the text buffer.
                sessionLogEntries.update {
                    it + SessionLogModel(
                        relativeTime = getRelativeTime(),
                        msg = "[INPUT] $message"
                    )
                }
            }
        }
    }

    fun output(message: String): Job {
        return loggerScope.launch {
            logMutex.withLock {
                log.update {
                    it + "⬅\uFE0F\uFE0F [OUTPUT] " + message + " \n"
                }
                sessionLogEntries.update {
                    it + SessionLogModel(
                        relativeTime = getRelativeTime(),
                        msg = "[OUTPUT] $message"
                    )
                }
            }
        }
    }

    fun arc(message: String): Job {
        return loggerScope.launch {
            logMutex.withLock {
                log.update {
                    it + "\uD83C\uDFA5 [ARC] " + message + " \n"
                }
                sessionLogEntries.update {
                    it + SessionLogModel(
                        relativeTime = getRelativeTime(),
                        msg = "[ARC] $message",
                    )
                }
            }
        }
    }

    /**
     * Seconds are cut, not rounded, to five characters of toString, e.g. 1.23456 gives "1.234" and
     * 12.3456 gives "12.34".
     */
    fun latency(seconds: Double, message: String = ""): Job {
        return loggerScope.launch {
            logMutex.withLock {
                log.update {
                    it + "⏳ [LATENCY] " + message + " " + seconds.toString().take(5) + "s \n"
                }
                sessionLogEntries.update {
                    it + SessionLogModel(
                        relativeTime = getRelativeTime(),
                        msg = "[LATENCY] $message ${seconds.toString().take(5)}s"
                    )
                }
            }
        }
    }

    fun network(message: String): Job {
        return loggerScope.launch {
            logMutex.withLock {
                log.update {
                    it + "\uD83E\uDD1D [SOCKET] " + message + " \n"
                }
                sessionLogEntries.update {
                    it + SessionLogModel(
                        relativeTime = getRelativeTime(),
                        msg = "[SOCKET] $message"
                    )
                }
            }
        }
    }

    /**
     * Each network() job is awaited, so the banner lines land in order between the blank lines.
     * The blank-line updates run outside the mutex, while the single session entry is added under
     * the lock.
     */
    fun networkBig(message: String): Job {
        return loggerScope.launch {
            log.update {
                it + "\n\n"
            }
            network("=================================").join()
            network("======== " + message + " ========").join()
            network("=================================").join()
            log.update {
                it + "\n\n"
            }
            logMutex.withLock {
                sessionLogEntries.update {
                    it + SessionLogModel(
                        relativeTime = getRelativeTime(),
                        msg = "======== $message ========"
                    )
                }
            }
        }
    }

    fun d(message: String): Job {
        return loggerScope.launch {
            logMutex.withLock {
                // Printing inside the lock keeps console output in the same order as the buffer.
                println("ℹ\uFE0F [DEBUG] " + message + " \n")
                log.update {
                    it + "ℹ\uFE0F [DEBUG] " + message + " \n"
                }
                sessionLogEntries.update {
                    it + SessionLogModel(
                        relativeTime = getRelativeTime(),
                        msg = "[DEBUG] $message"
                    )
                }
            }
        }
    }

    /**
     * The text line includes exception.message, while the entry omits it and is the only one here
     * that sets a level.
     */
    fun e(message: String, exception: Exception): Job {
        return loggerScope.launch {
            logMutex.withLock {
                log.update {
                    it + "‼\uFE0F [ERROR] " + message + " " + exception.message + " \n"
                }
                sessionLogEntries.update {
                    it + SessionLogModel(
                        relativeTime = getRelativeTime(),
                        level = Log.Entry.Level.ERROR,
                        msg = "[ERROR] $message"
                    )
                }
            }
        }
    }

    // Seconds elapsed since the first transcript of the session, or 0 before any transcript.
    internal fun getRelativeTime(): Float {
        // Reads firstSessionTranscript without the mutex; a difference of 2500 between the two
        // values yields 2.5f.
        return firstSessionTranscript?.let { firstInputTime ->
            (currentTime() - firstInputTime.toEpochMilliseconds()) / 1000f
        } ?: 0f
    }
}
