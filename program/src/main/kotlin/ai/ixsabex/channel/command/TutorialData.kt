package ai.ixsabex.channel.command

import kotlinx.serialization.Serializable

/**
 * How far the user got through the tutorial, kept by the client.
 */
@Serializable
class TutorialData {
    companion object {
        /**
         * One shared instance that stands for no tutorial progress.
         */
        val empty = TutorialData()
    }
}
