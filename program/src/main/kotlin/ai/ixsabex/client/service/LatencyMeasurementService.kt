/*
 * Measures how long after a user input the first response pieces arrive, and reports the results
 * to LoggerV3. OnUserInput records the start time and clears the one-shot flags. Later events
 * measure against that time. First text, first audio chunk and playback start are each logged only
 * once per input. The last-audio-block latency is updated on every chunk.
 */
package ai.ixsabex.client.service

import ai.ixsabex.client.ClientLifecycleEvent
import ai.ixsabex.client.common.LoggerV3
import ai.ixsabex.time.currentTime

class LatencyMeasurementService : ClientService() {
    /**
     * Holds construction time until the first OnUserInput, so events before any input are measured
     * from service creation.
     */
    private var reactionTime = currentTime()
    private var isReactionTimeLogged = false
    private var isFirstBinaryItemTimeLogged = false
    private var isFirstTextItemTimeLogged = false
    private var isAudioPlaybackLogged = false

    override fun stop() {
        super.stop()
        // Only the flags are cleared; reactionTime keeps its last value until the next user input.
        clear()
    }

    override suspend fun handleLifecycleEvent(lifecycleEvent: ClientLifecycleEvent) {
        when (lifecycleEvent) {
            ClientLifecycleEvent.OnReset -> {
                LoggerV3.clearSessionLogEntries()
                LoggerV3.resetFirstSessionTranscript()
            }

            ClientLifecycleEvent.OnUserInput -> {
                reactionTime = currentTime()
                isReactionTimeLogged = false
                isFirstBinaryItemTimeLogged = false
                isFirstTextItemTimeLogged = false
                isAudioPlaybackLogged = false
                LoggerV3.reset()
                LoggerV3.setTranscripted()
            }

            ClientLifecycleEvent.OnPlaybackStart -> {
                if (!isAudioPlaybackLogged) {
                    val latencyMillis = currentTime() - reactionTime
                    LoggerV3.setAudioPlaybackStartLatency(latencyMillis)
                    isAudioPlaybackLogged = true
                }
            }

            ClientLifecycleEvent.OnStreamedTextProcessed -> {
                if (!isFirstTextItemTimeLogged) {
                    val latencyMillis = currentTime() - reactionTime
                    // Converted to seconds for the log line, e.g. 1500 ms becomes 1.5.
                    LoggerV3.latency(latencyMillis.toDouble() / 1000, "first text received in:")
                    LoggerV3.setFirstTokenLatency(latencyMillis)
                    isFirstTextItemTimeLogged = true
                }
            }

            ClientLifecycleEvent.OnAudioChunkProcessed -> {
                if (!isFirstBinaryItemTimeLogged) {
                    val latencyMillis = currentTime() - reactionTime
                    LoggerV3.latency(latencyMillis.toDouble() / 1000, "first binary received in:")
                    LoggerV3.setFirstAudioBlockLatency(latencyMillis)
                    isFirstBinaryItemTimeLogged = true
                }

                // Computed on every chunk. With chunks at 800 ms and 2300 ms, "total" logs 0.8
                // once, while the last-block latency ends at 2300.
                val latencyMillis = currentTime() - reactionTime
                if (!isReactionTimeLogged) {
                    LoggerV3.latency(latencyMillis.toDouble() / 1000, "total:")
                    isReactionTimeLogged = true
                }
                LoggerV3.setLastAudioBlockLatency(latencyMillis)
            }

            else -> Unit
        }
    }

    private fun clear() {
        isReactionTimeLogged = false
        isFirstBinaryItemTimeLogged = false
        isFirstTextItemTimeLogged = false
        isAudioPlaybackLogged = false
    }
}
