/*
 * Stores millisecond wall-clock marks for when processing starts and when the last binary message
 * arrives, and reports the time elapsed since each until it is cleared.
 */
package ai.ixsabex.client.channel

import kotlinx.datetime.Clock

class ClientChannelLatencyMonitor {
    private var lastProcessStartTimestamp: Long? = null
    private var lastBinaryMessageTimestamp: Long? = null

    fun onProcessingStart() {
        lastProcessStartTimestamp = Clock.System.now().toEpochMilliseconds()
    }

    fun onBinaryMessageReceived() {
        lastBinaryMessageTimestamp = Clock.System.now().toEpochMilliseconds()
    }

    fun getCurrentProcessDelay(): Long? {
        val now = Clock.System.now().toEpochMilliseconds()
        // Null until onProcessingStart runs, or after clearing; a start at 1000 read at 1250 gives
        // 250.
        return lastProcessStartTimestamp?.let { now - it }
    }

    fun getCurrentBinaryMessageDelay(): Long? {
        val now = Clock.System.now().toEpochMilliseconds()
        return lastBinaryMessageTimestamp?.let { now - it }
    }

    fun clearLastProcessStartTimestamp() {
        lastProcessStartTimestamp = null
    }

    fun clearLastBinaryMessageTimestamp() {
        lastBinaryMessageTimestamp = null
    }
}
