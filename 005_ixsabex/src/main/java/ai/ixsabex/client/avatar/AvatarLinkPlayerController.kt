package ai.ixsabex.client.avatar

import ai.ixsabex.client.avatar.unity.AvatarEventV1
import ai.ixsabex.client.utils.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every recognised message is handled in its own coroutine on the default dispatcher, so handlers
 * for consecutive messages may run concurrently or out of order.
 */
class AvatarLinkPlayerController(
    override val link: AvatarLink
) : AvatarPlayerController, AvatarLinkController {

    /**
     * Must be assigned within one second of construction, because the startup coroutine reads it
     * after its delay.
     */
    override lateinit var bridge: AvatarPlayerBridge

    private val scope = CoroutineScope(Job())

    init {
        // There is no real scene to load, so report it as loaded after a short delay
        scope.launch {
            delay(1000)
            bridge.onMessageReceived("SceneLoaded")
        }
    }

    override fun sendMessage(nameObject: String, functionName: String, message: String) {
        when (functionName) {
            // Dummy events are built only to read their function names; their arguments play no
            // part in matching. Unmatched names are ignored.
            AvatarEventV1.SetPersona("", false).functionName -> {
                scope.launch {
                    // "AvatarLoaded" is reported before the link has handled the persona message.
                    bridge.onMessageReceived("AvatarLoaded")
                    link.handleAvatar(message)
                }
            }
            AvatarEventV1.TurnEnd.functionName -> {
                scope.launch {
                    link.handleTurnEnd()
                }
            }
            AvatarEventV1.PlayAudio("").functionName -> {
                scope.launch {
                    link.handleAudio(Base64.decodeFromBase64(message))
                }
            }
            // Data payloads take the same route as audio: the message is Base64-decoded and passed
            // to handleAudio.
            AvatarEventV1.ReceiveData("").functionName -> {
                scope.launch {
                    link.handleAudio(Base64.decodeFromBase64(message))
                }
            }
        }
    }

    override fun onSceneLoaded() {
    }

    override fun setAudioBlocked(isBlocked: Boolean) {
    }

    override fun getIsAudioBlocked(): Boolean = false

    fun onMessageReceived() {
    }
}
