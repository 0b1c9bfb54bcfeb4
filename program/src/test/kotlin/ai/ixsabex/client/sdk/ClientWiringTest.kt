package ai.ixsabex.client.sdk

import ai.ixsabex.client.AppPreset
import ai.ixsabex.client.Client
import ai.ixsabex.client.ClientDefaults
import ai.ixsabex.client.auth.oauth2.GenericOAuth2Client
import ai.ixsabex.client.channel.ClientSessionConfig
import ai.ixsabex.client.common.AppConfig
import ai.ixsabex.util.Locale
import ai.ixsabex.video.VideoMode
import com.russhwolf.settings.PropertiesSettings
import java.util.Properties
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertSame
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class ClientWiringTest {

    /**
     * Runs for each test, since JUnit makes a new instance per test method here.
     */
    init {
        isolatedPreferences
    }

    /**
     * One configuration for the process, kept in its settings, and the sign-in client built on it.
     */
    @Test
    fun `SDK objects from the DI module`() {
        val config = Client.appConfig()
        assertSame(config, Client.appConfig())
        assertIs<GenericOAuth2Client>(Client.authClient())
        config.preset = AppPreset.GaiaPreview
        // A second AppConfig over the same settings sees the preset, so the setter writes it
        // through to the settings.
        assertEquals(AppPreset.GaiaPreview, AppConfig(config.settings).preset)
    }

    /**
     * The address, key and locale of the chosen preset, with the user's entries where a preset
     * leaves them open, and the socket address and headers built from them.
     */
    @Test
    fun `presets and the engine address`() {
        // Empty properties, so every value read here is a default.
        val config = AppConfig(PropertiesSettings(Properties()))
        assertEquals(listOf(AppPreset.EngineV3, AppPreset.Engine, AppPreset.EnginePreview), ClientDefaults.presets)
        assertEquals(AppPreset.EngineV3, config.preset)
        assertEquals(AppPreset.DefaultV3.url, config.url)
        assertEquals("default", config.key)
        // Under EngineV3 these entries replace the URL, key and locale.
        config.engineDomain = "https://mine.example"
        config.engineSetupName = "mine"
        config.engineLocale = Locale.cs_CZ
        assertEquals("https://mine.example" to "mine", config.url to config.key)
        assertEquals(Locale.cs_CZ, config.locale)

        // A fixed preset ignores the engine entries set above.
        config.preset = AppPreset.TMobileEN
        assertEquals("https://tmobile.vendor.example" to "tmobile-en", config.url to config.key)
        config.preset = AppPreset.CustomCz
        config.customUrl = "http://127.0.0.1:9010/"
        config.customKey = "demo"
        assertEquals("http://127.0.0.1:9010/" to "demo", config.url to config.key)

        config.videoMode = VideoMode.OnDeviceRendering
        // The lambda supplies the session id.
        val session = ClientSessionConfig(config) { "s1" }
        // http turns into ws, and the key becomes the last path segment. The trailing slash of
        // customUrl is not doubled.
        assertEquals("ws://127.0.0.1:9010/socket/pipeline/demo?sessionId=s1", session.url)
        assertEquals("http://127.0.0.1:9010/api/application/demo", session.applicationInfoUrl)
        // Only the language part of the locale is sent.
        assertEquals("cs", session.headers["Accept-Language"])
        // On-device rendering asks the engine for PCM audio.
        assertEquals("pcm", session.headers["X-Output-Media"])
        assertEquals(config.deviceId, session.headers["X-Device-Id"])
        config.preset = AppPreset.DFHA
        // An HTTPS preset gives wss. A null session id leaves out the query.
        assertEquals("wss://dfha.vendor.example/socket/pipeline/dfha", ClientSessionConfig(config) { null }.url)
        // A host entered without a scheme gets HTTPS, also when its name holds "ws" or "http".
        config.preset = AppPreset.CustomCz
        config.customUrl = "news.example.com"
        assertEquals("https://news.example.com/api/application/demo", ClientSessionConfig(config) { null }.applicationInfoUrl)
    }

    /**
     * Every preset but the local one and the entered one names an HTTPS engine with its files.
     */
    @Test
    fun `preset URLs`() {
        // Every preset must be an object. The count fails when a preset is added, so this test
        // gets reviewed.
        val presets = AppPreset::class.sealedSubclasses.map { it.objectInstance!! }
        assertEquals(38, presets.size)
        // EngineV3 is skipped because its URL comes from the user's entries.
        presets.filter { it != AppPreset.TestLocal && it != AppPreset.EngineV3 }.forEach {
            assertTrue(it.url.startsWith("https://") && it.fileUrl.startsWith(it.url), "$it")
        }
        assertEquals("http://localhost:9010", AppPreset.TestLocal.url)
    }
}
