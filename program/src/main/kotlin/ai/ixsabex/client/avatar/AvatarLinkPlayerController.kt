/*
 * Stands in for an avatar player by routing the messages sent to it into an AvatarLink instead of
 * a rendered scene. sendMessage matches the function name against AvatarEventV1 events and queues
 * a handler on a channel that one coroutine drains. bridge must be assigned before the SceneLoaded
 * report about one second after construction, and before any queued handler runs.
 */
package ai.ixsabex.client.avatar

import ai.ixsabex.client.avatar.unity.AvatarEventV1
import ai.ixsabex.client.utils.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Recognised messages are handled one after another, in the order they were sent, by one
 * coroutine on the default dispatcher.
 */
class AvatarLinkPlayerController(
    override val link: AvatarLink
) : AvatarPlayerController, AvatarLinkController {

    override lateinit var bridge: AvatarPlayerBridge

    private val scope = CoroutineScope(Job())

    /**
     * The capacity is unbounded, so trySend in sendMessage does not fail for lack of room and
     * never suspends the caller.
     */
    private val handlers = Channel<suspend () -> Unit>(Channel.UNLIMITED)

    init {
        scope.launch {
            // Each handler finishes before the next one is taken, which keeps the link calls in
            // send order.
            for (handle in handlers) handle()
        }
        // There is no real scene to load, so report it as loaded after a short delay
        scope.launch {
            delay(1000)
            bridge.onMessageReceived("SceneLoaded")
        }
    }

    override fun sendMessage(nameObject: String, functionName: String, message: String) {
        // Function names that match none of these branches are dropped without any handling.
        when (functionName) {
            // The instance is built with placeholder arguments only to read its functionName.
            AvatarEventV1.SetPersona("", false).functionName -> {
                handlers.trySend {
                    // AvatarLoaded is reported to the bridge before the link handles the persona
                    // message.
                    bridge.onMessageReceived("AvatarLoaded")
                    link.handleAvatar(message)
                }
            }
            AvatarEventV1.TurnEnd.functionName -> {
                handlers.trySend {
                    link.handleTurnEnd()
                }
            }
            AvatarEventV1.PlayAudio("").functionName -> {
                handlers.trySend {
                    link.handleAudio(Base64.decodeFromBase64(message))
                }
            }
            // ReceiveData is treated the same as PlayAudio: the Base64 payload is decoded to bytes
            // and passed to handleAudio.
            AvatarEventV1.ReceiveData("").functionName -> {
                handlers.trySend {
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
