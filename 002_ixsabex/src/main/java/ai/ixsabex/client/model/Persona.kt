/*
 * Holds the state of a persona screen as one serializable data class in which every property has a
 * default, so any subset can be given by name. Fields marked Transient are skipped by kotlinx
 * serialization and take their defaults again when decoded. Most fields are val and change through
 * copy(), while the var fields can also be changed in place.
 */
package ai.ixsabex.client.model

import ai.ixsabex.channel.item.ErrorItem
import ai.ixsabex.channel.item.Modal
import ai.ixsabex.channel.item.VisualItem
import ai.ixsabex.channel.model.PersonaModule
import ai.ixsabex.client.Message
import ai.ixsabex.client.IxsabexConfig
import ai.ixsabex.client.resources.Resources
import dev.icerock.moko.resources.ImageResource
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Decoding always gives empty messages, a fresh DebugInfo and the default background. Changing a
 * var field on a shared instance alters its equals and hashCode, which cover every constructor
 * property.
 */
@Serializable
data class Persona(
    val title: String = "",
    val subTitle: String = "",
    val bottomNavOffset: IxsabexConfig.BottomNavConfig.BottomNavOffset = IxsabexConfig.BottomNavConfig.BottomNavOffset.None,
    val visualItem: VisualItem? = null,
    val currentModal: Modal? = null,
    val imageUrl: String? = null,
    var errorItem: ErrorItem? = null,
    @Transient
    val messages: List<Message> = emptyList(),
    val modules: List<PersonaModule> = emptyList(),
    val showModules: Boolean = false,
    val isLoadingModules: Boolean = false,
    val transcript: String? = null,
    var isListening: Boolean = false,
    var isHomeDisclaimerVisible: Boolean = false,
    var isNetworkDisclaimerVisible: Boolean = false,
    var isOverloadDisclaimerVisible: Boolean = false,

    val isVideoEnabled: Boolean = true,
    val isSendEnabled: Boolean = true,
    val isHomeButtonEnabled: Boolean = true,
    val isTypingEnabled: Boolean = true,

    val isPaused: Boolean = false,
    val isVisualItemVisible: Boolean = true,
    val isPersonaSelected: Boolean = false,
    val isToolbarVisible: Boolean = true,

    val micDenied: Boolean = false,
    val isPickingImage: Boolean = false,

    val bandwidth: Long = 1_000_000L,

    var assetsFetchState: AssetsFetchState? = null,
    var isLoading: Boolean = false,

    @Transient
    val debugInfo: DebugInfo = DebugInfo(),
    @Transient
    val background: ImageResource = Resources.images.poppyBackground
) {
    companion object {
        /**
         * Returns the all-defaults state: empty title and subtitle, no modal or error, and a
         * bandwidth of 1_000_000.
         */
        fun create(): Persona {
            return Persona()
        }
    }
}
