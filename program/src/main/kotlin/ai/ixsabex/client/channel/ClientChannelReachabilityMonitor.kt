/*
 * Turns network connectivity changes and measured message delays into connection-state updates for
 * a ClientLifecycle. observeNetworkReachability starts a fresh coroutine scope and collects
 * NetworkUtil's connection flow, reporting true as Connected and false as Disconnected. The two
 * stability checks read a delay from the latency monitor and report Unstable when it is above a
 * threshold. They then notify the monitor, whether or not a delay was found. The process report
 * runs in the same scope after a 300 ms wait, so a later observeNetworkReachability call cancels a
 * report that has not fired yet.
 */
package ai.ixsabex.client.channel

import ai.ixsabex.client.ClientLifecycle
import ai.ixsabex.client.common.LoggerV3
import ai.ixsabex.client.model.ClientConnectionState
import ai.ixsabex.util.NetworkUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ClientChannelReachabilityMonitor(
        private val lifecycleObserver: ClientLifecycle,
        private val latencyMonitor: ClientChannelLatencyMonitor
) {
        /**
         * Holds the connectivity collector and any pending process-instability report;
         * observeNetworkReachability replaces it.
         */
        private var reachabilityScope = CoroutineScope(SupervisorJob())

        companion object {
                // Comparisons are strict: a delay of 501 ms reports Unstable, 500 ms does not.
                private const val AUDIO_DELAY_THRESHOLD_MS = 500L
                private const val PROCESS_DELAY_THRESHOLD_MS = 850L
        }

        fun observeNetworkReachability() {
                // Stops the previous collector so repeated calls never leave two collectors
                // sending duplicate updates; a new scope follows because a cancelled scope cannot
                // run new coroutines.
                reachabilityScope.coroutineContext.cancel()
                reachabilityScope = CoroutineScope(SupervisorJob())
                reachabilityScope.launch {
                        NetworkUtil.observeHasConnection().collect { hasConnection ->
                                if (hasConnection) {
                                        lifecycleObserver.onConnectionStateUpdate(ClientConnectionState.Connected)
                                } else {
                                        lifecycleObserver.onConnectionStateUpdate(ClientConnectionState.Disconnected)
                                }
                                LoggerV3.network("Connection state updated ($hasConnection)")
                        }
                }
        }

        fun checkAudioConnectionStability() {
                // A null delay skips the comparison, but onBinaryMessageReceived below is still
                // called.
                latencyMonitor.getCurrentBinaryMessageDelay()?.let { currentBinaryMessageDelay ->
                        if (currentBinaryMessageDelay > AUDIO_DELAY_THRESHOLD_MS) {
                                lifecycleObserver.onConnectionStateUpdate(ClientConnectionState.Unstable)
                                LoggerV3.network("Slow audio connection detected ($currentBinaryMessageDelay ms)")
                        }
                }
                latencyMonitor.onBinaryMessageReceived()
        }

        fun checkProcessConnectionStability() {
                latencyMonitor.getCurrentProcessDelay()?.let { currentProcessDelay ->
                        if (currentProcessDelay > PROCESS_DELAY_THRESHOLD_MS) {
                                // Reports after 300 ms, e.g. a measured 900 ms exceeds 850 and
                                // Unstable follows; the log line below is written at once.
                                reachabilityScope.launch {
                                        delay(300)
                                        lifecycleObserver.onConnectionStateUpdate(ClientConnectionState.Unstable)
                                }
                                LoggerV3.network("Slow process connection detected ($currentProcessDelay ms)")
                        }
                }
                latencyMonitor.clearLastProcessStartTimestamp()
        }
}
