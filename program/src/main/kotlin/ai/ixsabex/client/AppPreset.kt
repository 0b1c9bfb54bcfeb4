/*
 * Each preset is a singleton whose settings live only in code. Because the constructor values are
 * transient, a stored choice is just its serial name, and loading it yields the object as it is
 * now defined. Editing a url here therefore changes it for clients that already chose that preset.
 * Presets without a locale argument get en_US. In each preset that has a url, fileUrl is that url
 * followed by /files.
 */
package ai.ixsabex.client

import ai.ixsabex.client.auth.OAuth2Client
import ai.ixsabex.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * An engine the client can talk to: its address, the application key, the file server, the
 * locale, and the sign-in provider when it has its own (otherwise [ClientDefaults.authSettings],
 * which every preset here uses).
 * An empty url or key is entered by the user (see AppConfig). Stored by name only.
 */
@Serializable
sealed class AppPreset(
    @Transient val url: String = "",
    @Transient val key: String = "",
    @Transient val fileUrl: String = "",
    @Transient val locale: Locale = Locale.en_US,
    @Transient val authSettings: OAuth2Client.OAuth2ClientSettings? = null
) {
    /**
     * Custom and CustomCz share host and key and differ only in locale. The serial name is what
     * gets stored, so renaming it would no longer match choices stored earlier.
     */
    @Serializable @SerialName("Custom")
    data object Custom : AppPreset("https://engine.vendor.example", "default", "https://engine.vendor.example/files")
    @Serializable @SerialName("CustomCz")
    data object CustomCz : AppPreset("https://engine.vendor.example", "default", "https://engine.vendor.example/files", Locale.cs_CZ)
    /**
     * TestLocal points at a plain-http engine on the local machine, the same one the console
     * example connects to when given no argument.
     */
    @Serializable @SerialName("TestLocal")
    data object TestLocal : AppPreset("http://localhost:9010", "default", "http://localhost:9010/files")

    /**
     * In this group, each base preset and its Preview share key and locale and differ only in
     * host.
     */
    @Serializable @SerialName("DFHA")
    data object DFHA : AppPreset("https://dfha.vendor.example", "dfha", "https://dfha.vendor.example/files", Locale.cs_CZ)
    @Serializable @SerialName("DFHAPreview")
    data object DFHAPreview : AppPreset("https://dfha-preview.vendor.example", "dfha", "https://dfha-preview.vendor.example/files", Locale.cs_CZ)
    /**
     * The EN variants keep the host of their stage but send their own key and fall back to the
     * default en_US locale.
     */
    @Serializable @SerialName("DFHAEN")
    data object DFHAEN : AppPreset("https://dfha.vendor.example", "dfha-en", "https://dfha.vendor.example/files")
    @Serializable @SerialName("DFHAENPreview")
    data object DFHAENPreview : AppPreset("https://dfha-preview.vendor.example", "dfha-en", "https://dfha-preview.vendor.example/files")
    @Serializable @SerialName("DFHASystemTest")
    data object DFHASystemTest : AppPreset("https://dfha-systemtest.vendor.example", "dfha", "https://dfha-systemtest.vendor.example/files", Locale.cs_CZ)
    @Serializable @SerialName("DFHASystemTestPreview")
    data object DFHASystemTestPreview : AppPreset("https://dfha-systemtest-preview.vendor.example", "dfha", "https://dfha-systemtest-preview.vendor.example/files", Locale.cs_CZ)

    /**
     * The same pattern repeats here: each stage has its own host, and the EN presets below reuse
     * the host of the matching stage with a different key. The system test stage has no EN
     * variant.
     */
    @Serializable @SerialName("TMobile")
    data object TMobile : AppPreset("https://tmobile.vendor.example", "tmobile", "https://tmobile.vendor.example/files", Locale.cs_CZ)
    @Serializable @SerialName("TMobilePreproduction")
    data object TMobilePreproduction : AppPreset("https://tmobile-preproduction.vendor.example", "tmobile", "https://tmobile-preproduction.vendor.example/files", Locale.cs_CZ)
    @Serializable @SerialName("TMobilePreview")
    data object TMobilePreview : AppPreset("https://tmobile-preview.vendor.example", "tmobile", "https://tmobile-preview.vendor.example/files", Locale.cs_CZ)
    @Serializable @SerialName("TMobileDevelopment")
    data object TMobileDevelopment : AppPreset("https://tmobile-development.vendor.example", "tmobile", "https://tmobile-development.vendor.example/files", Locale.cs_CZ)
    /**
     * These four EN presets mirror the four stages above one for one.
     */
    @Serializable @SerialName("TMobileEN")
    data object TMobileEN : AppPreset("https://tmobile.vendor.example", "tmobile-en", "https://tmobile.vendor.example/files")
    @Serializable @SerialName("TMobilePreproductionEN")
    data object TMobilePreproductionEN : AppPreset("https://tmobile-preproduction.vendor.example", "tmobile-en", "https://tmobile-preproduction.vendor.example/files")
    @Serializable @SerialName("TMobilePreviewEN")
    data object TMobilePreviewEN : AppPreset("https://tmobile-preview.vendor.example", "tmobile-en", "https://tmobile-preview.vendor.example/files")
    @Serializable @SerialName("TMobileDevelopmentEN")
    data object TMobileDevelopmentEN : AppPreset("https://tmobile-development.vendor.example", "tmobile-en", "https://tmobile-development.vendor.example/files")
    @Serializable @SerialName("TMobileSystemTest")
    data object TMobileSystemTest : AppPreset("https://tmobile-systemtest.vendor.example", "tmobile", "https://tmobile-systemtest.vendor.example/files", Locale.cs_CZ)
    @Serializable @SerialName("TMobileSystemTestPreview")
    data object TMobileSystemTestPreview : AppPreset("https://tmobile-systemtest-preview.vendor.example", "tmobile", "https://tmobile-systemtest-preview.vendor.example/files", Locale.cs_CZ)

    /**
     * The V3 presets use hosts of their own, separate from the hosts of the earlier presets that
     * send the same key.
     */
    @Serializable @SerialName("TMobileV3")
    data object TMobileV3 : AppPreset("https://tmobile-v3.vendor.example", "tmobile", "https://tmobile-v3.vendor.example/files", Locale.cs_CZ)
    @Serializable @SerialName("TMobileV3Preview")
    data object TMobileV3Preview : AppPreset("https://tmobile-v3-preview.vendor.example", "tmobile", "https://tmobile-v3-preview.vendor.example/files", Locale.cs_CZ)
    @Serializable @SerialName("TMobileV3Dev")
    data object TMobileV3Dev : AppPreset("https://tmobile-v3-dev.vendor.example", "tmobile", "https://tmobile-v3-dev.vendor.example/files", Locale.cs_CZ)
    /**
     * These two reuse the V3 hosts above with a different key, so each differs from its neighbour
     * only in the key it sends.
     */
    @Serializable @SerialName("RoamingV3")
    data object RoamingV3 : AppPreset("https://tmobile-v3.vendor.example", "roaming", "https://tmobile-v3.vendor.example/files", Locale.cs_CZ)
    @Serializable @SerialName("RoamingV3Preview")
    data object RoamingV3Preview : AppPreset("https://tmobile-v3-preview.vendor.example", "roaming", "https://tmobile-v3-preview.vendor.example/files", Locale.cs_CZ)
    /**
     * The DefaultV3 presets send the key "default" with the en_US locale, as Custom does, but on
     * hosts of their own.
     */
    @Serializable @SerialName("DefaultV3")
    data object DefaultV3 : AppPreset("https://engine-v3.vendor.example", "default", "https://engine-v3.vendor.example/files")
    @Serializable @SerialName("DefaultV3Preview")
    data object DefaultV3Preview : AppPreset("https://engine-v3-preview.vendor.example", "default", "https://engine-v3-preview.vendor.example/files")
    @Serializable @SerialName("DefaultV3Dev")
    data object DefaultV3Dev : AppPreset("https://engine-v3-dev.vendor.example", "default", "https://engine-v3-dev.vendor.example/files")

    /**
     * All four presets of this group send the same key with the cs_CZ locale and differ only in
     * host.
     */
    @Serializable @SerialName("Gaia")
    data object Gaia : AppPreset("https://gaia.vendor.example", "gaia", "https://gaia.vendor.example/files", Locale.cs_CZ)
    @Serializable @SerialName("GaiaPreview")
    data object GaiaPreview : AppPreset("https://gaia-preview.vendor.example", "gaia", "https://gaia-preview.vendor.example/files", Locale.cs_CZ)
    @Serializable @SerialName("GaiaSystemTest")
    data object GaiaSystemTest : AppPreset("https://gaia-systemtest.vendor.example", "gaia", "https://gaia-systemtest.vendor.example/files", Locale.cs_CZ)
    @Serializable @SerialName("GaiaSystemTestPreview")
    data object GaiaSystemTestPreview : AppPreset("https://gaia-systemtest-preview.vendor.example", "gaia", "https://gaia-systemtest-preview.vendor.example/files", Locale.cs_CZ)

    /** The domain and key of this one are entered by the user. */
    @Serializable @SerialName("EngineV3")
    data object EngineV3 : AppPreset()
    /**
     * Engine and EnginePreview fix the host and file server but leave the key empty, so only the
     * key is entered by the user. EngineV3 above leaves both empty.
     */
    @Serializable @SerialName("Engine")
    data object Engine : AppPreset("https://engine.vendor.example", "", "https://engine.vendor.example/files")
    @Serializable @SerialName("EnginePreview")
    data object EnginePreview : AppPreset("https://engine-preview.vendor.example", "", "https://engine-preview.vendor.example/files")

    /**
     * These two send the same key with the default locale and differ only in host.
     */
    @Serializable @SerialName("Elysai")
    data object Elysai : AppPreset("https://elysai.vendor.example", "elysai", "https://elysai.vendor.example/files")
    @Serializable @SerialName("ElysaiPreview")
    data object ElysaiPreview : AppPreset("https://elysai-preview.vendor.example", "elysai", "https://elysai-preview.vendor.example/files")
    /**
     * The SystemTest presets send the key "default" on hosts of their own, with the default
     * locale.
     */
    @Serializable @SerialName("SystemTest")
    data object SystemTest : AppPreset("https://systemtest.vendor.example", "default", "https://systemtest.vendor.example/files")
    @Serializable @SerialName("SystemTestPreview")
    data object SystemTestPreview : AppPreset("https://systemtest-preview.vendor.example", "default", "https://systemtest-preview.vendor.example/files")
}
