package ai.ixsabex.example

import ai.ixsabex.client.AppPreset
import ai.ixsabex.client.Client
import ai.ixsabex.client.ClientDefaults
import ai.ixsabex.client.ClientEvent
import ai.ixsabex.client.ClientModelConfig
import ai.ixsabex.client.ClientModelImpl
import ai.ixsabex.client.ClientUiState
import ai.ixsabex.client.avatar.AvatarPlayerBridge
import ai.ixsabex.client.avatar.AvatarPlayerController
import ai.ixsabex.client.avatar.CoroutinesFlowUiStateHandler
import ai.ixsabex.client.avatar.unity.AvatarEventsApiV1Impl
import ai.ixsabex.client.avatar.unity.AvatarPlayerImpl
import ai.ixsabex.client.channel.ClientChannel
import ai.ixsabex.client.di
import ai.ixsabex.client.model.TechnicalReport
import ai.ixsabex.client.speech.SpeechRecognizer
import ai.ixsabex.client.speech.SpeechRecognizerController
import ai.ixsabex.client.speech.SpeechRecognizerControllerCallback
import ai.ixsabex.client.utils.TechnicalReportProvider
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * A console host of the client SDK: it points the settings at the engine (first argument, default
 * http://127.0.0.1:9010) and application key (second, default "default"), sends each line of
 * standard input as user input and prints each change of the UI state. The avatar player is
 * [PrintingAvatarController]; nobody listens for speech.
 */
fun main(args: Array<String>) {
    // The same address goes to the engine setting and to the resources base URL below. With one
    // argument both point at one host, and with none both use the local default.
    val url = args.getOrElse(0) { "http://127.0.0.1:9010" }
    Client.appConfig().apply {
        preset = AppPreset.Custom
        customUrl = url
        customKey = args.getOrElse(1) { "default" }
    }
    ClientDefaults.resourcesBaseUrl = url

    val controller = PrintingAvatarController()
    val avatarPlayer = AvatarPlayerImpl(controller, AvatarEventsApiV1Impl(controller))
    // The player and the controller refer to each other, so the bridge is filled in after both
    // exist. Until this line, sceneLoaded() or any sendMessage() call would throw, because bridge
    // is lateinit and every answer goes through it.
    controller.bridge = avatarPlayer
    val uiStateHandler = CoroutinesFlowUiStateHandler()
    val model = ClientModelImpl(
        ClientModelConfig.default,
        uiStateHandler,
        avatarPlayer,
        SpeechRecognizer(QuietSpeechRecognizerController).apply { setSilenceLength(Int.MAX_VALUE) },
        JvmTechnicalReportProvider,
        di.direct.instance<ClientChannel>()
    )
    // The collector runs on Dispatchers.Default, so the blocking readLine loop on the calling
    // thread does not hold up printing.
    CoroutineScope(Dispatchers.Default).launch {
        var last = ClientUiState.initial
        // changes() compares only the last message of each state. If several messages arrive
        // between two collected states, only the newest is printed.
        uiStateHandler.uiState.collect { state ->
            changes(last, state).takeIf { it.isNotEmpty() }?.let { println("[ui] $it") }
            last = state
        }
    }
    model.start()
    // The scene is reported after model.start(), so the answer reaches a model that is already
    // running.
    controller.sceneLoaded()
    avatarPlayer.requestTechnicalReport()
    // readLine returns null at the end of input, which ends the sequence and stops the model.
    // Empty lines are still sent as user input.
    generateSequence(::readLine).forEach { model.handleEvent(ClientEvent.UserInput(it)) }
    model.stop()
    // The collecting coroutine is never cancelled. This call ends it together with the process,
    // with status 0.
    exitProcess(0)
}

/**
 * The fields of the UI state that changed, e.g. `Poppy: "Hello." | audio=StartSpeaking`.
 */
private fun changes(old: ClientUiState, new: ClientUiState): String = listOfNotNull(
    new.messages.lastOrNull()?.takeIf { it != old.messages.lastOrNull() }?.let { "${it.name}: \"${it.text.trim()}\"" },
    new.modal.takeIf { it != old.modal }?.let { "modal=$it" },
    new.error.takeIf { it != old.error }?.let { "error=${it.text.ifEmpty { it.errorCode }}" },
    new.transcript.takeIf { it != old.transcript }?.let { "transcript=$it" },
    new.isPaused.takeIf { it != old.isPaused }?.let { "paused=$it" },
    new.connectionState.takeIf { it != old.connectionState }?.let { "connection=$it" },
    new.audioIndicatorState.takeIf { it != old.audioIndicatorState }?.let { "audio=$it" }
).joinToString(" | ")

/**
 * Stands in for the avatar player: prints each command it is sent and answers as the player
 * does (scene and avatar loaded, audio started, turn ended, technical report).
 */
class PrintingAvatarController : AvatarPlayerController {
    override lateinit var bridge: AvatarPlayerBridge
    private var audioBlocked = false
    // True from the first audio chunk of a turn until turnEnd, so audioStarted is reported once
    // per turn rather than once per chunk.
    private var audioStarted = false

    fun sceneLoaded() = bridge.onMessageReceived("sceneLoaded")

    override fun sendMessage(nameObject: String, functionName: String, message: String) {
        // Audio arrives base64-encoded through receiveBinaryData, so only its length is printed.
        // Other messages are printed in full, and commands not matched below get no answer.
        println("[avatar] $nameObject.$functionName(${if (functionName == "receiveBinaryData") "${message.length} base64 chars" else message})")
        when (functionName) {
            "setPersona" -> bridge.onMessageReceived("avatarLoaded")
            "receiveBinaryData" -> if (!audioStarted) {
                audioStarted = true
                bridge.onMessageReceived("audioStarted")
            }
            "turnEnd" -> {
                // Cleared before the answer is sent, so the first chunk of the next turn reports
                // audioStarted again.
                audioStarted = false
                bridge.onMessageReceived("turnEnded")
            }
            "requestTechnicalReport" -> bridge.onMessageReceived("technicalReport;fps:60")
        }
    }

    override fun onSceneLoaded() = println("[avatar] scene loaded")
    override fun setAudioBlocked(isBlocked: Boolean) { audioBlocked = isBlocked }
    override fun getIsAudioBlocked() = audioBlocked
}

/**
 * No microphone here: transcription is started and stopped, and never hears anything.
 */
object QuietSpeechRecognizerController : SpeechRecognizerController {
    override lateinit var callback: SpeechRecognizerControllerCallback
    override suspend fun startTranscribe() {}
    override fun stopTranscribe() {}
    override fun pause() {}
    override fun resume() {}
    override fun setSilenceLength(length: Int) {}
    override fun onVisualItemReceived() {}
}

/**
 * The report of this JVM: its memory use and what the client's settings say.
 */
object JvmTechnicalReportProvider : TechnicalReportProvider {
    override fun technicalReport(parameters: Map<String, String>): TechnicalReport {
        val runtime = Runtime.getRuntime()
        // Heap in use is what the JVM has taken minus what is still free. For example, 512 MiB
        // total with 128 MiB free gives 384 MiB.
        val used = runtime.totalMemory() - runtime.freeMemory()
        val config = Client.appConfig()
        // With a 1024 MiB maxMemory, 384 MiB used gives 37.5 percent. The cpu figure is 0.0 when
        // the "cpu" parameter is absent or not a number, and both permissions are always false.
        return TechnicalReport(
            deviceId = config.deviceId,
            memoryUsageBytes = used,
            memoryUsagePercent = 100.0 * used / runtime.maxMemory(),
            cpuUsagePercent = parameters["cpu"]?.toDoubleOrNull() ?: 0.0,
            micPermission = false,
            cameraPermission = false,
            videoMode = config.videoMode,
            avatarQualityLevel = config.avatarQualityLevel
        )
    }
}
