/*
 * Checks bundled and remote persona resources. Bundled strings localize to their own keys, images
 * load as 1-pixel blanks, and portraits and colors map onto SharedRes entries. Remote URLs are
 * built from the avatar manifest set on the shared client config, under
 * ClientDefaults.resourcesBaseUrl.
 */
package ai.ixsabex.client.sdk

import ai.ixsabex.SharedRes
import ai.ixsabex.channel.model.ResourceSize
import ai.ixsabex.client.Client
import ai.ixsabex.client.ClientDefaults
import ai.ixsabex.client.model.AvatarManifest
import ai.ixsabex.client.model.PersonaId
import ai.ixsabex.client.resources.Resources
import ai.ixsabex.client.utils.PersonaResourcesManager
import ai.ixsabex.client.utils.RemotePersonaResourceManager
import dev.icerock.moko.resources.desc.Resource
import dev.icerock.moko.resources.desc.StringDesc
import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.junit.jupiter.api.Test

class ResourcesTest {

    init {
        // Sets up the isolated preferences folder before any SDK setting is read.
        isolatedPreferences
    }

    /**
     * The bundle gives each text its key; the images load, as blank placeholders.
     */
    @Test
    fun `default strings, images and persona pictures`() {
        assertEquals("error_socket_connection", Resources.strings.error.errorSocketConnection.localized())
        assertEquals("settings_title", StringDesc.Resource(SharedRes.strings.settings_title).localized())
        assertEquals(1, PersonaResourcesManager.getPortrait(PersonaId.Elvira, ResourceSize.M).image.width)
        // The L portrait comes straight from the bundled SharedRes image.
        assertEquals(SharedRes.images.elvira_portrait_l, PersonaResourcesManager.getPortrait(PersonaId.Elvira, ResourceSize.L))
        assertEquals(1, Resources.images.splashLogo.image.height)
        assertEquals(SharedRes.colors.brandPrimary, Resources.colors.brandPrimary)
    }

    /**
     * Remote pictures follow the avatar manifest: the newest revision of the persona's avatar and
     * the first background.
     */
    @Test
    fun `remote persona pictures`() {
        val base = ClientDefaults.resourcesBaseUrl
        // The manifest is stored on the shared client config, and the remote manager reads it from
        // there.
        Client.appConfig().avatarManifest = AvatarManifest(
            listOf(AvatarManifest.Avatar("Poppy", listOf(2, 3))),
            listOf(AvatarManifest.Background("forest"))
        )
        // Of the revisions 2 and 3, the newest (3) is used, and size M becomes the suffix "-m".
        assertEquals("$base/avatar/resources/portraits/Poppy-3-m.png", RemotePersonaResourceManager.getPortrait(PersonaId.Poppy, ResourceSize.M))
        // Seb has no avatar in the manifest, so no URL is built.
        assertNull(RemotePersonaResourceManager.getPortrait(PersonaId.Seb, ResourceSize.M))
        // The first background's name gets "-portrait.png" appended.
        assertEquals("$base/avatar/resources/backgrounds/forest-portrait.png", RemotePersonaResourceManager.getBackground())
    }
}
