/*
 * Routes avatar commands, matched by function name, to an AvatarLink instead of a rendering scene.
 * Each handler runs on the controller's own coroutine scope, and load events are reported back
 * through the bridge. The bridge is lateinit, so it must be assigned within one second of
 * construction; otherwise the delayed SceneLoaded report, or any handler that uses it, fails.
 */
package ai.ixsabex.client.avatar

import ai.ixsabex.client.Base64
import ai.ixsabex.client.avatar.unity.AvatarEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AvatarLinkPlayerController(override val link: AvatarLink) : AvatarPlayerController, AvatarLinkController {
    override lateinit var bridge: AvatarPlayerBridge

    private val scope = CoroutineScope(Job())

    init {
        // Report the scene as loaded after a short delay
        scope.launch {
            delay(1000)
            bridge.onMessageReceived("SceneLoaded")
        }
    }

    override fun sendMessage(nameObject: String, functionName: String, message: String) {
        when (functionName) {
            // Each branch matches against the functionName of an event built with dummy arguments.
            // Names that match no branch are silently ignored.
            AvatarEvent.SetPersona("", false).functionName -> {
                scope.launch {
                    // AvatarLoaded is reported before the link receives the persona message.
                    bridge.onMessageReceived("AvatarLoaded")
                    link.handleAvatar(message)
                }
            }
            AvatarEvent.TurnEnd.functionName -> {
                scope.launch {
                    link.handleTurnEnd()
                }
            }
            AvatarEvent.PlayAudio("").functionName -> {
                scope.launch {
                    link.handleAudio(Base64.decodeFromBase64(message))
                }
            }
            // ReceiveData payloads are decoded from Base64 and sent to handleAudio, exactly like
            // PlayAudio.
            AvatarEvent.ReceiveData("").functionName -> {
                scope.launch {
                    link.handleAudio(Base64.decodeFromBase64(message))
                }
            }
        }
    }

    override fun onSceneLoaded() = Unit

    fun onMessageReceived() = Unit
}
