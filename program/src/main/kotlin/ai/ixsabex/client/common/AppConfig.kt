/*
 * Exposes the client's configuration as typed properties backed by a key-value Settings store.
 * Most properties read the store on every access, falling back to a default when the key is
 * absent, and write straight through on assignment, so the object keeps almost no state of its
 * own. Storage keys come from a private enum. Booleans, strings and ints use the store's primitive
 * getters, while enums and data objects go through kotlinx.serialization via decodeValue and
 * encodeValue. The connection values url, fileUrl, key and locale are derived from the selected
 * preset, the stored custom fields and the engine fields.
 */
package ai.ixsabex.client.common

import ai.ixsabex.runtime
import ai.ixsabex.channel.command.PersonaSelection
import ai.ixsabex.channel.command.ProfileData
import ai.ixsabex.channel.command.TutorialData
import ai.ixsabex.channel.item.PersonaItem
import ai.ixsabex.client.AppPreset
import ai.ixsabex.client.ClientDefaults
import ai.ixsabex.client.avatar.AvatarQualityLevel
import ai.ixsabex.client.model.Appearance
import ai.ixsabex.client.model.AvatarManifest
import ai.ixsabex.client.model.CameraPermission
import ai.ixsabex.client.model.InteractionMode
import ai.ixsabex.client.model.MicPermission
import ai.ixsabex.client.speech.DuplexMode
import ai.ixsabex.util.Locale
import ai.ixsabex.util.ZoneId
import ai.ixsabex.video.VideoMode
import com.russhwolf.settings.Settings
import com.russhwolf.settings.serialization.decodeValue
import com.russhwolf.settings.serialization.encodeValue
import kotlinx.serialization.serializer

class AppConfig(val settings: Settings) : ClientConfig {

    override val zoneId = ClientDefaults.zoneId
    /**
     * Held only in memory and never written to settings, so every new instance starts again at 2.
     */
    override var protocolVersion = 2

    /**
     * For a Custom or CustomCz preset this returns the stored customUrl. Any other preset returns
     * its own url, or engineDomain when that url is empty. For example, a non-custom preset with
     * url "" yields the stored engineDomain, which itself defaults to
     * appKeyInputDefaultPreset.url.
     */
    override val url: String get() = if ((preset is AppPreset.Custom) || (preset is AppPreset.CustomCz)) customUrl else preset.url.ifEmpty { engineDomain }

    /**
     * Unlike url and key, there is no engine fallback here, so a non-custom preset's fileUrl is
     * returned even when it is empty.
     */
    val fileUrl: String get() = if ((preset is AppPreset.Custom) || (preset is AppPreset.CustomCz)) customFileUrl else preset.fileUrl

    /**
     * Follows the same rule as url, with engineSetupName filling in when a non-custom preset's key
     * is empty.
     */
    override val key: String get() = if ((preset is AppPreset.Custom) || (preset is AppPreset.CustomCz)) customKey else preset.key.ifEmpty { engineSetupName }


    /**
     * A stored engineLocale overrides the preset's locale. engineLocale reads as null when nothing
     * is stored or when Locale.empty is stored.
     */
    override val locale: Locale get() = engineLocale ?: preset.locale


    /**
     * Each constant's name becomes a storage key, so renaming a constant orphans any value already
     * saved under the old name. Reordering is harmless because the ordinal is never used.
     */
    private enum class AppSettingsKey {
        PrimaryPersonaItem,
        VideoMode,
        SendLogs,
        DeviceId,
        TermsAndConditionsAccepted,
        DataProtectionAccepted,
        Preset,
        InteractionMode,
        Appearance,
        HomeTextInput,
        RequireOnDeviceRecognition,
        PreventDisplaySleep,
        ShowExitConversationAlert,
        ShowOverloadDisclaimerAlert,
        ShowNetworkAlert,
        PersonaSelection,
        OnScreenDebug,
        CustomUrl,
        CustomFileUrl,
        CustomKey,
        CameraPermission,
        MicPermission,
        TutorialData,
        ProfileData,
        AssetsVersion,
        EngineAppKey,
        StreamedVideosPrefetch,
        InitialCommand,
        TtsEnabled,
        EngineDomain,
        EngineSetupName,
        EngineLocale,
        QualityLevel,
        DebugMode,
        AvatarManifest,
        OtelUrl,
        DuplexEnabled,
        DuplexMode,
        ;
        /**
         * Only the first character is lowercased: CustomFileUrl becomes "customFileUrl" and
         * QualityLevel becomes "qualityLevel".
         */
        val key get() = this.name.replaceFirstChar { it.lowercase() }
    }

    /**
     * The three custom fields default to AppPreset.Custom's values until set. They only affect
     * url, fileUrl and key while the preset is Custom or CustomCz.
     */
    var customUrl: String
        get() = settings.getString(AppSettingsKey.CustomUrl.key, AppPreset.Custom.url)
        set(value) { settings.putString(AppSettingsKey.CustomUrl.key, value) }

    var customFileUrl: String
        get() = settings.getString(AppSettingsKey.CustomFileUrl.key, AppPreset.Custom.fileUrl)
        set(value) { settings.putString(AppSettingsKey.CustomFileUrl.key, value) }

    var customKey: String
        get() = settings.getString(AppSettingsKey.CustomKey.key, AppPreset.Custom.key)
        set(value) { settings.putString(AppSettingsKey.CustomKey.key, value) }

    override var sendLogs: Boolean
        get() = settings.getBoolean(AppSettingsKey.SendLogs.key, true)
        set(value) { settings.putBoolean(AppSettingsKey.SendLogs.key, value) }

    /**
     * A stored value is decoded with the VideoMode serializer. If nothing is stored,
     * ClientDefaults.videoMode is returned.
     */
    override var videoMode: VideoMode
        get() = settings.decodeValue<VideoMode>(serializer(), AppSettingsKey.VideoMode.key, ClientDefaults.videoMode)
        set(value) = settings.encodeValue<VideoMode>(serializer(), AppSettingsKey.VideoMode.key, value)

    /**
     * Stored under the QualityLevel key rather than a key named after the property.
     */
    override var avatarQualityLevel: AvatarQualityLevel
        get() = settings.decodeValue<AvatarQualityLevel>(serializer(), AppSettingsKey.QualityLevel.key, ClientDefaults.avatarQualityLevel)
        set(value) = settings.encodeValue(serializer(), AppSettingsKey.QualityLevel.key, value)


    // Generated once as "<system name>:<16 random hex chars>" and then persisted
    override val deviceId: String
        get() = settings.getStringOrNull(AppSettingsKey.DeviceId.key) ?: run {
            // Each of the 16 positions is drawn independently from the 16 characters a–f and 0–9.
            // The result is the lowercased system name, a colon, and those 16 characters.
            val id = runtime.systemName.lowercase() + ":" + List(16) { (('a'..'f') + ('0'..'9')).random() }.joinToString("")
            // The getter writes on its first read, so reading has a side effect. Every later read
            // returns this same stored string.
            settings.putString(AppSettingsKey.DeviceId.key, id)
            id
        }

    /**
     * Derived from the stored persona item, so it changes whenever primaryPersonaItem is assigned.
     */
    override val primaryPersonaId: String?
        get() = primaryPersonaItem.id

    /**
     * The default indexes element 0 of ClientDefaults.personas, so that list must not be empty
     * while nothing is stored.
     */
    var primaryPersonaItem: PersonaItem
        get() = settings.decodeValue(
            serializer(),
            AppSettingsKey.PrimaryPersonaItem.key,
            ClientDefaults.personas[0]
        )
        set(value) = settings.encodeValue(serializer(), AppSettingsKey.PrimaryPersonaItem.key, value)

    /**
     * The default is the inverse of the display flag. With no stored value, terms count as
     * accepted exactly when defaultDisplayTerms is false. The consent flag below works the same
     * way with defaultDisplayConsent.
     */
    var termsAndConditionsAccepted: Boolean
        get() = settings.getBoolean(AppSettingsKey.TermsAndConditionsAccepted.key, !ClientDefaults.defaultDisplayTerms)
        set(value) = settings.putBoolean(AppSettingsKey.TermsAndConditionsAccepted.key, value)

    var dataProtectionAccepted: Boolean
        get() = settings.getBoolean(AppSettingsKey.DataProtectionAccepted.key, !ClientDefaults.defaultDisplayConsent)
        set(value) = settings.putBoolean(AppSettingsKey.DataProtectionAccepted.key, value)

    /**
     * Changing the preset immediately changes url, fileUrl, key and, when no engineLocale is
     * stored, locale.
     */
    var preset: AppPreset
        get() = settings.decodeValue(serializer(), AppSettingsKey.Preset.key, ClientDefaults.defaultPreset)
        set(value) = settings.encodeValue(serializer(), AppSettingsKey.Preset.key, value)

    var interactionMode: InteractionMode
        get() = settings.decodeValue(serializer(), AppSettingsKey.InteractionMode.key, ClientDefaults.interactionMode)
        set(value) = settings.encodeValue(serializer(), AppSettingsKey.InteractionMode.key, value)

    var appearance: Appearance
        get() = settings.decodeValue(serializer(), AppSettingsKey.Appearance.key, ClientDefaults.appearance)
        set(value) = settings.encodeValue(serializer(), AppSettingsKey.Appearance.key, value)

    var homeTextInput: Boolean
        get() = settings.getBoolean(AppSettingsKey.HomeTextInput.key, false)
        set(value) = settings.putBoolean(AppSettingsKey.HomeTextInput.key, value)

    var requireOnDeviceRecognition: Boolean
        get() = settings.getBoolean(AppSettingsKey.RequireOnDeviceRecognition.key, false)
        set(value) = settings.putBoolean(AppSettingsKey.RequireOnDeviceRecognition.key, value)

    var preventDisplaySleep: Boolean
        get() = settings.getBoolean(AppSettingsKey.PreventDisplaySleep.key, false)
        set(value) = settings.putBoolean(AppSettingsKey.PreventDisplaySleep.key, value)

    var showExitConversationAlert: Boolean
        get() = settings.getBoolean(AppSettingsKey.ShowExitConversationAlert.key, true)
        set(value) = settings.putBoolean(AppSettingsKey.ShowExitConversationAlert.key, value)

    var showOverloadDisclaimerAlert: Boolean
        get() = settings.getBoolean(AppSettingsKey.ShowOverloadDisclaimerAlert.key, true)
        set(value) = settings.putBoolean(AppSettingsKey.ShowOverloadDisclaimerAlert.key, value)

    var showNetworkAlert: Boolean
        get() = settings.getBoolean(AppSettingsKey.ShowNetworkAlert.key, true)
        set(value) = settings.putBoolean(AppSettingsKey.ShowNetworkAlert.key, value)

    var onScreenDebug: Boolean
        get() = settings.getBoolean(AppSettingsKey.OnScreenDebug.key, false)
        set(value) = settings.putBoolean(AppSettingsKey.OnScreenDebug.key, value)

    /**
     * Both permissions read as Unknown until a value has been stored.
     */
    var micPermission: MicPermission
        get() = settings.decodeValue(serializer(), AppSettingsKey.MicPermission.key, MicPermission.Unknown)
        set(value) = settings.encodeValue(serializer(), AppSettingsKey.MicPermission.key, value)

    var cameraPermission: CameraPermission
        get() = settings.decodeValue(serializer(), AppSettingsKey.CameraPermission.key, CameraPermission.Unknown)
        set(value) = settings.encodeValue(serializer(), AppSettingsKey.CameraPermission.key, value)

    /**
     * With nothing stored, each read builds a new default PersonaSelection, so mutating a returned
     * default does not persist it.
     */
    var personaSelection: PersonaSelection
        get() = settings.decodeValue(serializer(), AppSettingsKey.PersonaSelection.key, PersonaSelection())
        set(value) = settings.encodeValue(serializer(), AppSettingsKey.PersonaSelection.key, value)

    /**
     * Reads as 0 until a version is stored.
     */
    var assetsVersion: Int
        get() = settings.getInt(AppSettingsKey.AssetsVersion.key, 0)
        set(value) { settings.putInt(AppSettingsKey.AssetsVersion.key, value) }

    /**
     * With no key present, the getter returns TutorialData.empty instead of null. Assigning null
     * removes the key, so the next read yields TutorialData.empty again. The profileData property
     * below behaves the same way with ProfileData.empty.
     */
    var tutorialData: TutorialData?
        get() = settings.decodeValue(serializer(), AppSettingsKey.TutorialData.key, TutorialData.empty)
        set(value) {
            if (value != null) settings.encodeValue(serializer(), AppSettingsKey.TutorialData.key, value) else settings.remove(AppSettingsKey.TutorialData.key)
        }

    var profileData: ProfileData?
        get() = settings.decodeValue(serializer(), AppSettingsKey.ProfileData.key, ProfileData.empty)
        set(value) {
            if (value != null) settings.encodeValue(serializer(), AppSettingsKey.ProfileData.key, value) else settings.remove(AppSettingsKey.ProfileData.key)
        }

    /**
     * Assigning null removes the entry, so the next read falls back to AppPreset.Custom.key.
     */
    var engineAppKey: String?
        get() = settings.getString(AppSettingsKey.EngineAppKey.key, AppPreset.Custom.key)
        set(value) {
            if (value != null) settings.putString(AppSettingsKey.EngineAppKey.key, value) else settings.remove(AppSettingsKey.EngineAppKey.key)
        }

    /**
     * Read by url only when a non-custom preset has an empty url. Its default is
     * appKeyInputDefaultPreset.url.
     */
    var engineDomain: String
        get() = settings.getString(AppSettingsKey.EngineDomain.key, ClientDefaults.appKeyInputDefaultPreset.url)
        set(value) {
            settings.putString(AppSettingsKey.EngineDomain.key, value)
        }

    /**
     * Read by key only when a non-custom preset has an empty key.
     */
    var engineSetupName: String
        get() = settings.getString(AppSettingsKey.EngineSetupName.key, ClientDefaults.appKeyInputDefaultPreset.key)
        set(value) {
            settings.putString(AppSettingsKey.EngineSetupName.key, value)
        }

    /**
     * Locale.empty serves as the stored marker for null: the setter writes it in place of null,
     * and the getter maps it back to null. As a result, an explicit Locale.empty cannot be told
     * apart from null.
     */
    var engineLocale: Locale?
        get() = settings.decodeValue(serializer<Locale>(), AppSettingsKey.EngineLocale.key, Locale.empty).let { if (it != Locale.empty) it else null }
        set(value) {
            settings.encodeValue(serializer(), AppSettingsKey.EngineLocale.key, value ?: Locale.empty)
        }


    var streamedVideosPrefetch: Boolean
        get() = settings.getBoolean(AppSettingsKey.StreamedVideosPrefetch.key, true)
        set(value) = settings.putBoolean(AppSettingsKey.StreamedVideosPrefetch.key, value)

    /**
     * Defaults to "#intro" until a different command is stored.
     */
    var initialCommand: String
        get() = settings.getString(AppSettingsKey.InitialCommand.key, "#intro")
        set(value) = settings.putString(AppSettingsKey.InitialCommand.key, value)

    var debugMode: Boolean
        get() = settings.getBoolean(AppSettingsKey.DebugMode.key, false)
        set(value) = settings.putBoolean(AppSettingsKey.DebugMode.key, value)

    /**
     * Falls back to ClientDefaults.defaultAvatarManifest when no manifest has been stored.
     */
    override var avatarManifest: AvatarManifest
        get() = settings.decodeValue<AvatarManifest>(serializer(), AppSettingsKey.AvatarManifest.key, ClientDefaults.defaultAvatarManifest)
        set(value) { settings.encodeValue<AvatarManifest>(serializer(), AppSettingsKey.AvatarManifest.key, value) }

    var otelUrl: String
        get() = settings.getString(AppSettingsKey.OtelUrl.key, ClientDefaults.otelUrl)
        set(value) { settings.putString(AppSettingsKey.OtelUrl.key, value) }

    var duplexEnabled: Boolean
        get() = settings.getBoolean(AppSettingsKey.DuplexEnabled.key, false)
        set(value) { settings.putBoolean(AppSettingsKey.DuplexEnabled.key, value) }

    /**
     * Stored independently of duplexEnabled, so a mode may be set while duplex is off.
     */
    var duplexMode: DuplexMode
        get() = settings.decodeValue(serializer(), AppSettingsKey.DuplexMode.key, ClientDefaults.duplexMode)
        set(value) { settings.encodeValue(serializer(), AppSettingsKey.DuplexMode.key, value) }

    override var ttsEnabled: Boolean
        get() = settings.getBoolean(AppSettingsKey.TtsEnabled.key, true)
        set(value) { settings.putBoolean(AppSettingsKey.TtsEnabled.key, value) }

    /**
     * Building this string reads deviceId, so printing a fresh config generates and persists an id
     * as a side effect.
     */
    override fun toString(): String = """
AppConfig(
    url=$url
    key=$key
    locale=$locale
    zoneId=$zoneId
    deviceId=$deviceId
    sendLogs=$sendLogs
)""".trimIndent()

}
