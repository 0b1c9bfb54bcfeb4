package ai.ixsabex.client.avatar

import kotlinx.serialization.Serializable

/**
 * Receives the messages the avatar player sends back, e.g. "audioStarted".
 */
fun interface AvatarPlayerBridge {
    fun onMessageReceived(message: String)
}

/**
 * A controller that hands the avatar's part to an [AvatarLink].
 */
interface AvatarLinkController {
    val link: AvatarLink
}

/**
 * Idle is also AvatarPlayerImpl's starting pose, so a first setPose(Idle) sends nothing.
 */
enum class AvatarPose { Idle }

/**
 * Rendering quality of the avatar; the player is sent the level.
 */
@Serializable
enum class AvatarQualityLevel(val level: Int) {
    Low(0),
    Medium(1),
    High(2)
}
