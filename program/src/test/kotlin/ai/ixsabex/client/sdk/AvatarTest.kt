/*
 * Checks the avatar player against RecordingAvatarController. The controller logs each command the
 * player sends and holds the player as its bridge, so the test can send answers back to the
 * player. The V1 and V2 event APIs are compared by the exact commands they send for the same
 * calls. AvatarLinkPlayerController is driven in-process through a subclassed AvatarLink.
 * SpeechRecognizer is checked over a device controller that records its own calls.
 */
package ai.ixsabex.client.sdk

import ai.ixsabex.waitFor
import ai.ixsabex.channel.item.VisualItem
import ai.ixsabex.client.Client
import ai.ixsabex.client.ClientModel
import ai.ixsabex.client.avatar.AvatarLink
import ai.ixsabex.client.avatar.AvatarLinkPlayerController
import ai.ixsabex.client.avatar.AvatarPlayerCallback
import ai.ixsabex.client.avatar.CoroutinesFlowUiStateHandler
import ai.ixsabex.client.avatar.unity.AvatarEventsApiV1Impl
import ai.ixsabex.client.avatar.unity.AvatarEventsApiV2Impl
import ai.ixsabex.client.avatar.unity.AvatarPlayerImpl
import ai.ixsabex.client.model.PersonaId
import ai.ixsabex.client.speech.SpeechRecognizer
import ai.ixsabex.client.speech.SpeechRecognizerController
import ai.ixsabex.client.speech.SpeechRecognizerControllerCallback
import io.mockk.mockk
import io.mockk.verify
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test

class AvatarTest {

    init {
        // Kotlin runs init blocks and property initialisers in order, so this is evaluated before
        // the controller below is built.
        isolatedPreferences
    }

    private val controller = RecordingAvatarController()

    /**
     * The player sends the V1 commands and follows the player's answers: loading, playing, the
     * technical report, the loaded scene.
     */
    @Test
    fun `avatar player with the V1 events`() {
        // The bridge can only be set after the player exists, because the player needs the
        // controller first; answers such as "sceneLoaded" reach the player through it.
        val player = AvatarPlayerImpl(controller, AvatarEventsApiV1Impl(controller)).also { controller.bridge = it }
        val reports = mutableListOf<Map<String, String>>()
        player.setCallback(object : AvatarPlayerCallback {
            override fun onSceneLoaded() {}
            override fun onAudioPlaybackStarted() {}
            override fun onTechnicalReport(params: Map<String, String>) { reports += params }
        })
        player.setPersona(PersonaId.Seb, true)
        assertFalse(player.isLoadingAvatar())
        player.onAudioBytesReceived(byteArrayOf(1, 2))
        assertTrue(player.isPlaying())
        player.setAudioBlocked(true)
        // With audio blocked, byte 3 is not forwarded: the sent list holds only "AQI=", the Base64
        // of bytes 1 and 2.
        player.onAudioBytesReceived(byteArrayOf(3))
        player.turnEnd()
        assertFalse(player.isPlaying())
        // Each technicalReport message is split on ';' into key:value pairs and gives one map to
        // the callback, so the two messages give two maps.
        player.onMessageReceived("technicalReport;fps:60;gpu:low")
        player.onMessageReceived("technicalReport;fps:30")
        assertEquals(listOf(mapOf("fps" to "60", "gpu" to "low"), mapOf("fps" to "30")), reports)
        player.onMessageReceived("sceneLoaded")
        assertTrue(controller.sceneLoaded)
        // The quality level from the app config is sent last, after the scene has loaded.
        assertEquals(
            listOf(
                "setPersona(seb;true)", "receiveBinaryData(AQI=)", "turnEnd()",
                "setQualityLevel(${Client.appConfig().avatarQualityLevel.level})"
            ),
            controller.sent
        )
        // A fresh controller shows that setPersona(poppy;false) is the only command sent, with
        // false passed through unchanged.
        RecordingAvatarController().let { first ->
            AvatarPlayerImpl(first, AvatarEventsApiV1Impl(first)).also { first.bridge = it }.setPersona(PersonaId.Poppy, false)
            assertEquals(listOf("setPersona(poppy;false)"), first.sent)
        }
    }

    @Test
    fun `avatar player with the V2 events`() {
        // V2 wraps each call in a SendCommand with a JSON type, and the audio goes out as
        // QueueSpeech carrying the same Base64 data.
        val player = AvatarPlayerImpl(controller, AvatarEventsApiV2Impl(controller)).also { controller.bridge = it }
        player.onAudioBytesReceived(byteArrayOf(1, 2))
        player.pauseAudio()
        player.turnEnd()
        assertEquals(
            listOf(
                """SendCommand({"type":"QueueSpeech","parameters":{"data":"AQI="}})""",
                """SendCommand({"type":"PausePlayback"})""",
                """SendCommand({"type":"ExitTurn"})"""
            ),
            controller.sent
        )
    }

    /**
     * An in-process avatar: the link gets the persona, the audio and the end of the turn, and the
     * visual items of the UI state.
     */
    @Test
    fun `avatar link`() = runBlocking {
        val handled = CopyOnWriteArrayList<Any>()
        val link = object : AvatarLink(updateWholeState = false) {
            override val clientModel = mockk<ClientModel>(relaxed = true)
            override val uiStateHandler = CoroutinesFlowUiStateHandler()
            override suspend fun handleStateUpdate(state: Any) { handled += state }
            override suspend fun handleAudio(audio: ByteArray) {
                // Chunks 1, 3 and 5 wait 20 ms, so even-numbered chunks would overtake them if the
                // link handled chunks in parallel; the exact order asserted below rules that out.
                if (audio[0] % 2 == 1) delay(20)
                handled.add(audio.toList())
            }
            override suspend fun handleTurnEnd() { handled += "turn end" }
            override suspend fun handleAvatar(ref: String) { handled += ref }
        }
        val linked = AvatarLinkPlayerController(link)
        val player = AvatarPlayerImpl(linked, AvatarEventsApiV1Impl(linked)).also { linked.bridge = it }
        link.start()
        // The client model is a relaxed mock, and this checks that starting the link also starts
        // the model.
        verify { link.clientModel.start() }
        player.setPersona(PersonaId.Leo, false)
        // The persona reaches the link as "leo;false", and the player must also leave its loading
        // state.
        waitFor { "leo;false" in handled && !player.isLoadingAvatar() }
        // Chunks and the turn's end reach the link in order, however long each takes.
        handled.clear()
        (1..6).forEach { player.onAudioBytesReceived(byteArrayOf(it.toByte())) }
        player.turnEnd()
        waitFor { "turn end" in handled }
        assertEquals((1..6).map { listOf(it.toByte()) } + "turn end", handled.toList())
        val visual = VisualItem(text = "Hello")
        // With updateWholeState false, changing the visual item in the UI state must reach
        // handleStateUpdate as the item itself, not as the whole state.
        link.uiStateHandler.setState(link.uiStateHandler.getState().copy(visualItem = visual))
        waitFor { visual in handled }
    }

    @Test
    fun `speech recognizer over the device's controller`() = runBlocking {
        val calls = mutableListOf<String>()
        val device = object : SpeechRecognizerController {
            override lateinit var callback: SpeechRecognizerControllerCallback
            override suspend fun startTranscribe() { calls += "start" }
            override fun stopTranscribe() { calls += "stop" }
            override fun pause() { calls += "pause" }
            override fun resume() { calls += "resume" }
            override fun setSilenceLength(length: Int) {}
            override fun onVisualItemReceived() {}
        }
        val recognizer = SpeechRecognizer(device)
        val results = mutableListOf<Pair<String, Boolean>>()
        // transcribe starts the device (the first "start"), and each result passes through with
        // its final flag unchanged.
        recognizer.transcribe { text, isFinal -> results += text to isFinal }
        device.callback.onTranscribeResult("hel", false)
        device.callback.onTranscribeResult("hello", true)
        recognizer.pause()
        recognizer.resume()
        // restartTranscribe stops and then starts the device, and the callback set earlier still
        // delivers "again".
        recognizer.restartTranscribe()
        device.callback.onTranscribeResult("again", true)
        assertEquals(listOf("hel" to false, "hello" to true, "again" to true), results)
        assertEquals(listOf("start", "pause", "resume", "stop", "start"), calls)
    }
}
