package ai.ixsabex.client

import ai.ixsabex.client.model.ClientConnectionState

/**
 * Events related to the client's operation and monitoring.
 */
sealed interface ClientLifecycleEvent {
    /** Client started. */
    data object OnStart : ClientLifecycleEvent
    /** Client stopped. */
    data object OnStop : ClientLifecycleEvent
    /** Session reset. */
    data object OnReset : ClientLifecycleEvent
    /** User input accepted. */
    data object OnUserInput : ClientLifecycleEvent
    /** Playback started. */
    data object OnPlaybackStart : ClientLifecycleEvent
    /** One streamed text chunk was processed. */
    data object OnStreamedTextProcessed : ClientLifecycleEvent
    /** One audio chunk was processed. */
    data object OnAudioChunkProcessed : ClientLifecycleEvent
    /** Avatar technical report received. */
    data class OnAvatarTechnicalReportReceived(val params: Map<String, String>) : ClientLifecycleEvent
    /** Connection state update. */
    data class OnConnectionStateUpdate(val state: ClientConnectionState) : ClientLifecycleEvent
    /** Transcription start event. */
    data object OnStartTranscribe : ClientLifecycleEvent
}
