/*
 * Builds download URLs for persona portraits and backgrounds from the avatar manifest in the app
 * config, which is read lazily on first use, and returns null when the manifest has no usable
 * entry.
 */
package ai.ixsabex.client.utils

import ai.ixsabex.channel.model.BackgroundOrientation
import ai.ixsabex.channel.model.ResourceSize
import ai.ixsabex.client.ClientDefaults
import ai.ixsabex.client.Client
import ai.ixsabex.client.common.AppConfig
import ai.ixsabex.client.model.AvatarManifest
import ai.ixsabex.client.model.PersonaId

object RemotePersonaResourceManager {

    private val config: AppConfig by lazy { Client.appConfig() }

    fun getPortrait(personaId: PersonaId, size: ResourceSize): String? {
        val baseUrl = ClientDefaults.resourcesBaseUrl
        val personaAvatar = config.avatarManifest.avatars.find { it.ref.lowercase() == personaId.name.lowercase() } ?: return null
        val revision = personaAvatar.revisions.lastOrNull() ?: return null
        // The ref is matched to the enum name ignoring case, and the last listed revision is used.
        // For example, ref Poppy with revision 3 at size M gives portraits/Poppy-3-m.png.
        return "$baseUrl/avatar/resources/portraits/${personaAvatar.ref}-$revision-${size.name.lowercase()}.png"
    }

    fun getBackground(orientation: BackgroundOrientation = BackgroundOrientation.Portrait): String? {
        val baseUrl = ClientDefaults.resourcesBaseUrl

        val background = config.avatarManifest.backgrounds.firstOrNull() ?: return null
        return "$baseUrl/avatar/resources/backgrounds/${background.ref}-${orientation.raw}.png"
    }

}
