/*
 * Contract for sending messages, receiving audio bytes and reporting scene load.
 */
package ai.ixsabex.client.avatar.unity

interface UnityPlayerController {
    fun sendMessage(nameObject: String, functionName: String, message: String)
    fun onAudioBytesReceived(data: ByteArray)
    fun onSceneLoaded()
}
