package ai.ixsabex.channel.command

import kotlinx.serialization.Serializable

/**
 * What the user told about themselves, kept by the client.
 */
@Serializable
class ProfileData {
    companion object {
        /**
         * One shared instance that stands for no profile data.
         */
        val empty = ProfileData()
    }
}
