package ai.ixsabex.client

import ai.ixsabex.client.model.ClientConnectionState

/**
 * Lifecycle hooks for client state transitions and external monitoring signals.
 */
interface ClientLifecycle {
    /**
     * Called when lifecycle starts
     */
    fun onStart()
    /**
     * Called when lifecycle stops
     */
    fun onStop()
    /**
     * Called when the session is reset.
     */
    fun onReset()
    /**
     * Called when user input is accepted.
     */
    fun onUserInput()
    /**
     * Called when playback starts.
     */
    fun onPlaybackStart()
    /**
     * Called when a streamed-text chunk has been processed.
     */
    fun onStreamedTextProcessed()
    /**
     * Called when an audio chunk has been processed.
     */
    fun onAudioChunkProcessed()
    /**
     * Called when technical avatar metrics are received.
     */
    fun onAvatarTechnicalReportReceived(params: Map<String, String>)
    /**
     * Called when connection state changes.
     */
    fun onConnectionStateUpdate(state: ClientConnectionState)
    /**
     * Called when transcription is starting.
     */
    fun onStartTranscribe()
}
