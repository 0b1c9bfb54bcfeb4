/*
 * Receives player notifications about scene loading, audio playback start and technical reports.
 */
package ai.ixsabex.client.avatar

interface AvatarPlayerCallback {
    fun onSceneLoaded()
    fun onAudioPlaybackStarted()
    fun onTechnicalReport(params: Map<String, String>)
}
