/*
 * Turns lifecycle callbacks into events on one shared flow. Each callback wraps its arguments in
 * an event, and emit launches a separate coroutine for it, so callers never suspend and the order
 * of events across callbacks is not enforced here.
 */
package ai.ixsabex.client

import ai.ixsabex.client.model.ClientConnectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

object ClientLifecycleObserver: ClientLifecycle {
    /**
     * Has no dispatcher, so emissions run on Dispatchers.Default.
     */
    private val emitterScope = CoroutineScope(Job())
    /**
     * No replay or buffer: emit waits for all current subscribers, and an event with no subscriber
     * is lost.
     */
    internal val _eventFlow = MutableSharedFlow<ClientLifecycleEvent>()

    private fun emit(appEvent: ClientLifecycleEvent) =
        emitterScope.launch {
            _eventFlow.emit(appEvent)
        }

    override fun onStart() { emit(ClientLifecycleEvent.OnStart) }
    override fun onStop() { emit(ClientLifecycleEvent.OnStop) }
    override fun onReset() { emit(ClientLifecycleEvent.OnReset) }
    override fun onUserInput() { emit(ClientLifecycleEvent.OnUserInput) }
    override fun onPlaybackStart() { emit(ClientLifecycleEvent.OnPlaybackStart) }
    override fun onStreamedTextProcessed() { emit(ClientLifecycleEvent.OnStreamedTextProcessed) }
    override fun onAudioChunkProcessed() { emit(ClientLifecycleEvent.OnAudioChunkProcessed) }
    override fun onAvatarTechnicalReportReceived(params: Map<String, String>) { emit(ClientLifecycleEvent.OnAvatarTechnicalReportReceived(params)) }
    override fun onConnectionStateUpdate(state: ClientConnectionState) { emit(ClientLifecycleEvent.OnConnectionStateUpdate(state)) }
    override fun onStartTranscribe() { emit(ClientLifecycleEvent.OnStartTranscribe) }

    /**
     * Returns the collecting Job, and cancelling that Job unsubscribes.
     */
    fun subscribe(scope: CoroutineScope, block: suspend (ClientLifecycleEvent) -> Unit) = _eventFlow.onEach(block).launchIn(scope)
}
