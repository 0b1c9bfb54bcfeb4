/*
 * Runs ClientModelImpl with a real WebSocketClientChannel against a local Engine on free ports,
 * together with the recording avatar and a quiet speech recognizer. @BeforeAll mocks NetworkUtil
 * to report a connection, points the process-wide app config and resource base URL at the engine,
 * and starts the engine. The model and channel fields are built earlier, at class construction,
 * but that setup must be in place before model.start runs. The main test walks one conversation
 * through pause, resume, barge-in, persona, settings and reset. It polls the UI state and the
 * avatar's commands, because the work happens on other threads.
 */
package ai.ixsabex.client.sdk

import ai.ixsabex.freePort
import ai.ixsabex.waitFor
import ai.ixsabex.client.AppPreset
import ai.ixsabex.client.Client
import ai.ixsabex.client.ClientDefaults
import ai.ixsabex.channel.item.ErrorItem
import ai.ixsabex.client.ClientEvent
import ai.ixsabex.client.ClientLifecycleObserver
import ai.ixsabex.client.ClientModelConfig
import ai.ixsabex.client.ClientModelImpl
import ai.ixsabex.client.avatar.AvatarQualityLevel
import ai.ixsabex.client.avatar.CoroutinesFlowUiStateHandler
import ai.ixsabex.client.avatar.unity.AvatarEventsApiV1Impl
import ai.ixsabex.client.avatar.unity.AvatarPlayerImpl
import ai.ixsabex.client.channel.WebSocketClientChannel
import ai.ixsabex.client.channel.getApplicationInfo
import ai.ixsabex.client.channel.sendTechnicalReport
import ai.ixsabex.client.channel.syncAvatarManifest
import ai.ixsabex.client.common.OutputQueue
import ai.ixsabex.client.model.AudioIndicatorState
import ai.ixsabex.client.model.AvatarManifest
import ai.ixsabex.client.model.TechnicalReport
import ai.ixsabex.client.speech.SpeechRecognizer
import ai.ixsabex.client.utils.TechnicalReportProvider
import ai.ixsabex.example.QuietSpeechRecognizerController
import ai.ixsabex.util.NetworkUtil
import ai.ixsabex.video.VideoMode
import io.mockk.every
import io.mockk.mockk
import io.mockk.mockkObject
import io.mockk.unmockkObject
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import stubs.engine.ClientPosts
import stubs.engine.Engine

/**
 * The conversation model with the WebSocket channel against the engine stand-in. The network
 * watch (Konnection) is replaced by a connected network.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ClientModelTest {

    private val engine = Engine(freePort(), freePort())

    @BeforeAll
    fun start() {
        isolatedPreferences
        // mockkObject replaces NetworkUtil for every test in the class until unmockkObject runs in
        // stop.
        mockkObject(NetworkUtil)
        every { NetworkUtil.observeHasConnection() } returns flowOf(true)
        engine.start()
        Client.appConfig().apply {
            preset = AppPreset.Custom
            customUrl = "http://127.0.0.1:${engine.port}"
            customKey = "demo"
        }
        ClientDefaults.resourcesBaseUrl = "http://127.0.0.1:${engine.port}"
    }

    @AfterAll
    fun stop() {
        engine.close()
        unmockkObject(NetworkUtil)
    }

    private val ui = CoroutinesFlowUiStateHandler()
    private val avatar = RecordingAvatarController()
    private val channel = WebSocketClientChannel()
    private val model = ClientModelImpl(
        ClientModelConfig.default, ui,
        AvatarPlayerImpl(avatar, AvatarEventsApiV1Impl(avatar)).also { avatar.bridge = it },
        SpeechRecognizer(QuietSpeechRecognizerController),
        Reports,
        channel
    )

    /**
     * A getter rather than a stored value, so each waitFor condition reads the current UI state.
     */
    private val state get() = ui.uiState.value
    /**
     * Replies are trimmed, so an engine reply with surrounding whitespace still matches the
     * expected text.
     */
    private fun replies() = state.messages.filter { !it.isUser }.map { it.text.trim() }

    /**
     * Starting sends the intro; a typed line comes back as the engine's reply in the messages,
     * the avatar ends the turn, and the turn and session logs reach the engine.
     */
    @Test
    fun `conversation with the engine`() {
        model.start()
        waitFor { "Command intro received at demo." in replies() }
        // The first turn counts as over only when the avatar has its turnEnd and the indicator is
        // back at StartSpeaking; the next input waits for both.
        waitFor { "turnEnd()" in avatar.sent && state.audioIndicatorState == AudioIndicatorState.StartSpeaking }
        model.handleEvent(ClientEvent.UserInput("hello there"))
        waitFor { "You have said 2 words: hello there." in replies() }
        assertEquals(listOf("hello there"), state.messages.filter { it.isUser }.map { it.text })
        // The engine receives the typed line with a period added, which is why "hello there." is
        // expected.
        assertTrue("hello there." in engine.received)
        // Two turnEnd commands: one for the intro and one for the typed line.
        waitFor { avatar.sent.count { it == "turnEnd()" } == 2 && state.audioIndicatorState == AudioIndicatorState.StartSpeaking }
        // Turn and session logs are posted apart from the turns, so they are polled for.
        waitFor { engine.turnLogs.size >= 2 && ClientPosts.sessionLogs.isNotEmpty() }

        model.handleEvent(ClientEvent.Pause)
        waitFor { state.isPaused && "pauseAudio()" in avatar.sent }
        model.handleEvent(ClientEvent.Resume)
        waitFor { !state.isPaused && "resumeAudio()" in avatar.sent }

        model.handleEvent(ClientEvent.BargeIn)
        waitFor { state.isBargeInActive && state.audioIndicatorState == AudioIndicatorState.StartSpeaking }

        // The persona is set on the avatar, and sent to the engine only when asked.
        model.handleEvent(ClientEvent.SetPersona("000000000000000000000002", "seb", sendAsInput = true))
        // sendAsInput makes the engine get "#persona:" and the id, while the avatar receives the
        // ref with false as its second value.
        waitFor { "setPersona(seb;false)" in avatar.sent && "#persona:000000000000000000000002" in engine.received }

        Client.appConfig().avatarQualityLevel = AvatarQualityLevel.High
        model.handleEvent(ClientEvent.SyncSettings)
        // After SyncSettings, AvatarQualityLevel.High reaches the avatar as setQualityLevel(2).
        waitFor { "setQualityLevel(2)" in avatar.sent }

        // A reset without input clears the screen and sends nothing.
        waitFor { "Command persona received at demo." in replies() && state.audioIndicatorState == AudioIndicatorState.StartSpeaking }
        // The count is taken only after the persona reply, so no message from that turn can arrive
        // later and change it.
        val sent = engine.received.size
        model.handleEvent(ClientEvent.Reset(sendAsInput = false))
        waitFor { state.audioIndicatorState == AudioIndicatorState.Playing }
        // The pause gives any late send time to reach the engine before the counts are compared.
        Thread.sleep(300)
        assertNull(state.visualItem)
        assertEquals(sent, engine.received.size)
        model.stop()
    }

    @Test
    fun `output items are queued in the order the channel gives them`() {
        val queue = OutputQueue(mutableListOf(), false)
        val queued = ClientModelImpl(
            ClientModelConfig.default, ClientLifecycleObserver, CoroutinesFlowUiStateHandler(),
            mockk(relaxed = true), mockk(relaxed = true), Reports, queue, mockk(relaxed = true)
        )
        // 200 items are handed over one after another, and the queue must end up with them in the
        // same order.
        val items = (1..200).map { ErrorItem("$it") }
        items.forEach(queued::onOutputItemReceived)
        // Items reach the queue asynchronously, so the test waits for all of them before
        // comparing.
        waitFor { queue.items.size == items.size }
        assertEquals(items, queue.items.toList())
    }

    /**
     * The channel's other requests: the application of the key, the technical report and the
     * avatar manifest.
     */
    @Test
    fun `application info, technical report and avatar manifest`() = runBlocking {
        assertEquals("demo", channel.getApplicationInfo().name)
        channel.sendTechnicalReport(Reports.technicalReport(mapOf()))
        // The posted report is recognised by the device id that Reports fills in.
        waitFor { ClientPosts.reports.any { "\"deviceId\":\"test-device\"" in it } }
        // The manifest is emptied first, so "poppy" can only come from the sync with the engine.
        Client.appConfig().avatarManifest = AvatarManifest(emptyList(), emptyList())
        channel.syncAvatarManifest()
        assertEquals(listOf("poppy"), Client.appConfig().avatarManifest.avatars.map { it.ref })
    }

    /**
     * Fixed values, so a posted report can be picked out by its device id.
     */
    private object Reports : TechnicalReportProvider {
        override fun technicalReport(parameters: Map<String, String>) = TechnicalReport(
            "test-device", 1, 1.0, 1.0, false, false, VideoMode.Streamed,
            AvatarQualityLevel.Medium
        )
    }
}
