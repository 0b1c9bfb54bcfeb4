/*
 * Runs a conversational client session by turning control events, user input and speech
 * transcripts into coroutines on a main scope. Each user turn clears the output queue, starts a
 * pipeline coroutine and then sends the input through the channel. The pipeline passes every
 * queued item to each processor in turn. When the queue yields null, it waits for playback to end
 * and for connectivity, then starts transcription, and a final transcript begins the next turn.
 * Three scopes keep event handling, queue draining and processor-launched work apart so each can
 * be cancelled on its own, and isPaused is shared with the audio processor.
 */
package ai.ixsabex.client

import ai.ixsabex.channel.item.OutputItem
import ai.ixsabex.channel.model.Action
import ai.ixsabex.client.avatar.AvatarPlayer
import ai.ixsabex.client.channel.ClientChannel
import ai.ixsabex.client.common.OutputItemHandler
import ai.ixsabex.client.common.OutputQueue
import ai.ixsabex.client.model.ClientConnectionState
import ai.ixsabex.client.model.PersonaId
import ai.ixsabex.client.processor.AudioEndItemProcessor
import ai.ixsabex.client.processor.BinaryAudioItemProcessor
import ai.ixsabex.client.processor.EndItemProcessor
import ai.ixsabex.client.processor.ErrorItemProcessor
import ai.ixsabex.client.processor.ModalItemProcessor
import ai.ixsabex.client.processor.OutputItemProcessor
import ai.ixsabex.client.processor.PersonaItemProcessor
import ai.ixsabex.client.processor.ProcessorScope
import ai.ixsabex.client.processor.SessionEndItemProcessor
import ai.ixsabex.client.processor.SetPersonaItemProcessor
import ai.ixsabex.client.processor.StreamedTextItemProcessor
import ai.ixsabex.client.service.ClientService
import ai.ixsabex.client.service.DuplexRecognizerService
import ai.ixsabex.client.service.LatencyMeasurementService
import ai.ixsabex.client.service.ReachabilityService
import ai.ixsabex.client.service.SyncAvatarManifestService
import ai.ixsabex.client.service.TechnicalReportService
import ai.ixsabex.client.speech.SpeechRecognizer
import ai.ixsabex.client.utils.TechnicalReportProvider

import io.opentelemetry.api.trace.Span

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts both as the session model and as the channel's output handler, so channel callbacks come
 * back into onOutputItemReceived and clearOutputQueue.
 */
class ClientModelImpl(
    override val config: ClientModelConfig,
    override val lifecycleObserver: ClientLifecycle,
    override val uiStateHandler: ClientUiStateHandler,
    override val avatarPlayer: AvatarPlayer,
    override val speechRecognizer: SpeechRecognizer,
    override val technicalReportProvider: TechnicalReportProvider,
    override val outputQueue: OutputQueue,
    override val channel: ClientChannel
) : ClientModel, OutputItemHandler {
    
    /**
     * Convenience form that supplies ClientLifecycleObserver as the lifecycle observer and
     * OutputQueue.Empty as the queue.
     */
    constructor(
        config: ClientModelConfig,
        uiStateHandler: ClientUiStateHandler,
        avatarPlayer: AvatarPlayer,
        speechRecognizer: SpeechRecognizer,
        technicalReportProvider: TechnicalReportProvider,
        channel: ClientChannel
    ) : this(
        config,
        ClientLifecycleObserver,
        uiStateHandler,
        avatarPlayer,
        speechRecognizer,
        technicalReportProvider,
        OutputQueue.Empty,
        channel
    )

    /**
     * Property initializers and init blocks run in declaration order, so this registration happens
     * before the scopes, processors and services below exist.
     */
    init {
        channel.setup(this, lifecycleObserver)
    }

    /**
     * Each scope owns a plain Job with no dispatcher, so launches run on Dispatchers.Default.
     * Cancelling uses cancelChildren, which leaves the scopes usable afterwards.
     */
    private val mainScope = CoroutineScope(Job())
    private val pipelineScope = CoroutineScope(Job())
    private val processorScope = ProcessorScope(Job())

    /**
     * Read by BinaryAudioItemProcessor through a property reference, so it sees the current value
     * on every read rather than a snapshot.
     */
    private var isPaused: Boolean = false

    /**
     * Every dequeued item goes to all of these processors in this order, and each decides for
     * itself whether the item concerns it.
     */
    private val outputItemProcessors = arrayOf<OutputItemProcessor>(
        StreamedTextItemProcessor(uiStateHandler, lifecycleObserver),
        BinaryAudioItemProcessor(avatarPlayer, lifecycleObserver, ::isPaused),
        ModalItemProcessor(uiStateHandler),
        SetPersonaItemProcessor(uiStateHandler, ::onSetPersonaEvent),
        PersonaItemProcessor(avatarPlayer),
        AudioEndItemProcessor(avatarPlayer),
        SessionEndItemProcessor(uiStateHandler, avatarPlayer, processorScope),
        EndItemProcessor(avatarPlayer, outputQueue),
        ErrorItemProcessor(uiStateHandler)
    )

    /**
     * DuplexRecognizerService reports transcripts through the same callback as transcribe, so both
     * sources lead to the same turn handling.
     */
    private val services = arrayOf(
        LatencyMeasurementService(),
        TechnicalReportService(channel, technicalReportProvider),
        ReachabilityService(uiStateHandler),
        SyncAvatarManifestService(channel),
        DuplexRecognizerService(speechRecognizer, ::onSpeechRecognizerResult)
    )

    /**
     * The initial reset sends the intro action as input only when the home screen is disabled;
     * otherwise it just marks the queue as not completed.
     */
    override fun start() {
        services.forEach(ClientService::start)
        lifecycleObserver.onStart()
        handleEvent(ClientEvent.Reset(!config.isHomeScreenEnabled))
    }

    /**
     * Services stop before any work is cancelled; the pipeline and processor jobs go before the
     * main scope's own children.
     */
    override fun stop() {
        lifecycleObserver.onStop()
        services.forEach(ClientService::stop)
        cancelProcessPipeline()
        cancelMainScope()
    }

    /**
     * When the event asks for it, every pending main-scope coroutine is cancelled first, including
     * queued user inputs and transcript handlers.
     */
    override fun handleEvent(event: ClientEvent) {
        if (event.shouldCancelPrevious) {
            cancelMainScope()
        }

        mainScope.launch {
            when (event) {
                is ClientEvent.UserInput -> processUserInput(event.input)
                is ClientEvent.SetPersona -> onSetPersonaEvent(event.ref, event.avatarRef, event.sendAsInput)
                is ClientEvent.Reset -> onResetEvent(event.sendAsInput)
                is ClientEvent.Pause -> onPauseEvent()
                is ClientEvent.Resume -> onResumeEvent()
                is ClientEvent.BargeIn -> onBargeInEvent()
                is ClientEvent.SyncSettings -> onSyncSettingsEvent()
            }
        }
    }

    /**
     * Started in the caller's thread, so items and clears reach the queue's lock in the order
     * the channel gives them.
     */
    override fun onOutputItemReceived(item: OutputItem) {
        mainScope.launch(start = CoroutineStart.UNDISPATCHED) {
            outputQueue.addItem(item)
        }
    }

    /**
     * Started undispatched for the same reason as onOutputItemReceived, so a clear keeps its place
     * relative to the items around it.
     */
    override fun clearOutputQueue() {
        mainScope.launch(start = CoroutineStart.UNDISPATCHED) {
            outputQueue.clear()
        }
    }

    /**
     * The pipeline is cancelled before the channel, recognizer, queue and player are reset, so no
     * drain is still consuming items during the reset. Both branches leave the queue not
     * completed, because processUserInput also calls setIsCompleted(false).
     */
    private suspend fun onResetEvent(displaySessionsActions: Boolean) {
        lifecycleObserver.onReset()

        cancelProcessPipeline()
        channel.reset()
        speechRecognizer.stopTranscribe()
        outputQueue.clear()
        avatarPlayer.reset()

        uiStateHandler.updateUiState { it.setResetState() }

        isPaused = false

        if (displaySessionsActions) {
            processUserInput(Action.Intro.text)
        } else {
            outputQueue.setIsCompleted(false)
        }
    }

    /**
     * The flag is set last, after the recognizer, audio and UI have already been paused.
     */
    private suspend fun onPauseEvent() {
        speechRecognizer.pause()
        avatarPlayer.pauseAudio()

        uiStateHandler.updateUiState { it.setPausedState(true) }

        isPaused = true
    }

    private suspend fun onResumeEvent() {
        speechRecognizer.resume()
        avatarPlayer.resumeAudio()

        uiStateHandler.updateUiState { it.setPausedState(false) }

        isPaused = false
    }

    /**
     * Also passed to SetPersonaItemProcessor, so it stays non-suspending. The persona is switched
     * locally every time, but the set-persona action becomes a new turn only when sendAsInput is
     * true.
     */
    private fun onSetPersonaEvent(ref: String, avatarRef: String, sendAsInput: Boolean) {
        val personaId = PersonaId.fromAvatarId(avatarRef)
        val input = Action.buildSetPersonaFromAvatarRef(ref)

        avatarPlayer.setPersona(personaId, false)

        if (!sendAsInput) {
            return
        }

        processUserInput(input)
    }

    /**
     * Ignored while disconnected. Unlike the normal end of a turn, this starts listening at once,
     * without waiting for playback or connectivity.
     */
    private suspend fun onBargeInEvent() {
        if (!isInternetConnected()) {
            return
        }

        cancelProcessPipeline()
        outputQueue.clear()
        avatarPlayer.stopAudio()

        isPaused = false

        uiStateHandler.updateUiState { it.setBargeInActiveState() }

        startTranscribe()
    }

    private suspend fun onSyncSettingsEvent() {
        withContext(Dispatchers.IO) {
            avatarPlayer.refreshAvatarQuality()
        }
    }

    /**
     * Returns a main-scope job, so cancelMainScope also cancels inputs whose connectivity check
     * has not run yet.
     */
    private fun processUserInput(input: String): Job {
        return mainScope.launch {
            if (!isInternetConnected()) {
                return@launch
            }

            // Stopping the old drain before clearing keeps the previous turn's consumer from
            // picking up the new turn's items.
            cancelProcessPipeline()

            lifecycleObserver.onUserInput()

            avatarPlayer.stopAudio()

            uiStateHandler.updateUiState { it.setProcessUserInputState(input) }

            outputQueue.clear()
            outputQueue.setIsCompleted(false)

            channel.withUserInputTrace {
                // The consumer is launched before the input is sent, so it is already waiting on
                // nextItem when the first reply items arrive. The trace span is handed to it.
                launchProcessPipeline(it)

                channel.process(input)
            }
        }
    }

    /**
     * Ends its loop only when nextItem returns null; a cancelled pipeline never reaches the
     * transcription step.
     */
    private fun launchProcessPipeline(span: Span? = null): Job {
        return pipelineScope.launch {
            while (true) {
                val nextItem = outputQueue.nextItem()
                    ?: break

                // Wraps the handling of each item in a trace linked to the user-input span, when
                // one was given.
                withOutputItemTrace(nextItem, span) {
                    outputItemProcessors.forEach { processor ->
                        processor.process(nextItem)
                    }
                }
            }

            waitTillPlaybackFinish()
            waitTillConnectionAvailable()
            startTranscribe()
        }
    }

    /**
     * Listening is skipped while any modal is set in the UI state.
     */
    private suspend fun startTranscribe() {
        if (!isStartTranscribeAllowed()) {
            return
        }

        lifecycleObserver.onStartTranscribe()

        uiStateHandler.updateUiState { it.setStartTranscribeState() }

        speechRecognizer.transcribe(
            onSpeechRecognizerResult = ::onSpeechRecognizerResult
        )
    }

    private fun onSpeechRecognizerResult(transcript: String, isFinal: Boolean) {
        // The UI update runs inside mainScope; a final transcript starts the new turn only after
        // the queue is cleared, so the clear never drops the new turn's items.
        mainScope.launch {
            // Interim transcripts only update the UI; a new turn starts only on a final one.
            uiStateHandler.updateUiState { it.setActiveTranscribeState(transcript) }

            if (isFinal) {
                outputQueue.clear()
                processUserInput(transcript)
            }
        }
    }

    /**
     * Clears both the drain coroutine and any work the processors launched, such as
     * SessionEndItemProcessor's jobs.
     */
    private fun cancelProcessPipeline() {
        pipelineScope.coroutineContext.cancelChildren()
        processorScope.coroutineContext.cancelChildren()
    }

    private fun cancelMainScope() {
        mainScope.coroutineContext.cancelChildren()
    }

    /**
     * Polls every 200 ms with no timeout, so it waits until connected or cancelled.
     */
    private suspend fun waitTillConnectionAvailable() {
        while (!isInternetConnected()) {
            delay(200.milliseconds)
        }
    }

    /**
     * Polls playback every 200 ms with no timeout; a player that never stops keeps the pipeline
     * here until it is cancelled.
     */
    private suspend fun waitTillPlaybackFinish() {
        while (avatarPlayer.isPlaying()) {
            delay(200.milliseconds)
        }
    }

    private suspend fun isStartTranscribeAllowed(): Boolean {
        val state = uiStateHandler.getState()

        return state.modal == null
    }

    /**
     * Any connection state other than Disconnected counts as connected.
     */
    private suspend fun isInternetConnected(): Boolean {
        val state = uiStateHandler.getState()

        return state.connectionState != ClientConnectionState.Disconnected
    }

}
