/*
 * Delivers named function messages to an avatar scene object, and tracks scene loading and whether
 * audio is blocked.
 */
package ai.ixsabex.client.avatar

interface AvatarPlayerController {
    val bridge: AvatarPlayerBridge
    fun sendMessage(nameObject: String, functionName: String, message: String)
    fun onSceneLoaded()
    fun setAudioBlocked(isBlocked: Boolean)
    fun getIsAudioBlocked(): Boolean
}
