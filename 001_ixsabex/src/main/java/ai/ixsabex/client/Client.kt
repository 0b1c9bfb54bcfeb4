/*
 * Runs a console client for a conversation pipeline over a WebSocket, sending typed text,
 * recognized speech or raw microphone audio and receiving streamed text tokens, '#' commands and
 * audio blocks. The constructor opens the socket with the client as its listener, so server
 * callbacks run on OkHttp's thread while the mode loops run on the caller's thread. The two sides
 * meet only through the volatile state: sending sets Responding, the loops poll until it changes,
 * and '#exit', closing or failure move it on. Each sent text starts a fresh TurnInput that
 * incoming messages fill with latencies and that '#exit' posts to the turn log.
 */
package ai.ixsabex.client

import ai.ixsabex.client.io.AudioPlayer
import ai.ixsabex.client.io.InetInterface
import ai.ixsabex.client.io.Microphone
import ai.ixsabex.client.io.RawAudioPlayer
import ai.ixsabex.client.io.SpeechRecognizer
import ai.ixsabex.client.io.WavAudioPlayer
import ai.ixsabex.dto.TurnInput
import ai.ixsabex.serialization.InstantSerializer
import ai.ixsabex.util.base64Decoder
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import java.io.BufferedReader
import java.io.Closeable
import java.io.InputStreamReader
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * input is the first message sent in every mode, and isDuplex lets text or microphone audio go out
 * while a reply is still arriving.
 */
class Client(
    private val url: String,
    key: String,
    deviceId: String,
    locale: String,
    outputMedia: String?,
    outputLogs: Boolean,
    private val disableEcho: Boolean,
    private val isDuplex: Boolean,
    private val input: String
) : WebSocketListener(), Closeable {

    /**
     * Shared by the WebSocket and the synchronous turn-log upload in onMessage.
     */
    private val httpClient = OkHttpClient.Builder().readTimeout(Duration.ofMinutes(5)).build()
    private val microphone = Microphone()
    private val webSocket: WebSocket
    private val formatter = DateTimeFormatter.ofPattern("HH:mm:ss.SSS")
    private val objectMapper: ObjectMapper
    private val audioPlayer: AudioPlayer
    /**
     * Written by listener callbacks on OkHttp's thread and polled by the mode loops on the
     * caller's thread, so writes must be visible across threads.
     */
    @Volatile
    private var state: State
    /**
     * Replaced on every text send; the message handlers and play() read it, so it is only usable
     * once send(String) has run.
     */
    private lateinit var turnMetrics: TurnInput

    init {
        objectMapper = ObjectMapper()
            .enable(SerializationFeature.INDENT_OUTPUT)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .registerModules(SimpleModule().apply {
                addSerializer(Instant::class.java, InstantSerializer())
            }).registerKotlinModule()
        // Any media type other than null or "pcm" gets the WAV player.
        audioPlayer = if (outputMedia == null || outputMedia == "pcm") RawAudioPlayer() else WavAudioPlayer()
        state = State.Sleeping
        val request = Request.Builder()
            .url("${url.replace("http", "ws")}/socket/pipeline/$key")
            .header("Accept-Language", locale)
            .header("X-Device-Id", deviceId)
        outputMedia?.let {
            request.header("X-Output-Media", it)
        }
        if (outputLogs) {
            request.header("X-Output-Logs", "true")
        }
        // The client registers itself as the listener, so the callbacks can run as soon as the
        // socket is created: it comes last, once the state and the player are set.
        webSocket = httpClient.newWebSocket(request.build(),
            this
        )
    }

    /**
     * Each audio block's latency is milliseconds since turnMetrics.transcripted: a block at 350 ms
     * sets lastAudioBlockLatency to 350, and only the first block sets the first-block and
     * playback-start values.
     */
    private fun play(bytes: ByteArray) {
        state = State.Responding
        turnMetrics.lastAudioBlockLatency = Duration.between(turnMetrics.transcripted, Instant.now()).toMillis()
        if (turnMetrics.firstAudioBlockLatency == null) {
            turnMetrics.firstAudioBlockLatency = turnMetrics.lastAudioBlockLatency
        }
        if (turnMetrics.audioPlaybackStartLatency == null) {
            turnMetrics.audioPlaybackStartLatency = turnMetrics.lastAudioBlockLatency
        }
        audioPlayer.add(bytes)
    }

    /**
     * Listening lets streaming mode start sending microphone frames.
     */
    override fun onOpen(webSocket: WebSocket, response: Response) {
        state = State.Listening
        echo("Connection opened to $url\n")
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        when {
            // audio sent as base64 text after the "#binary:" prefix
            text.startsWith("#binary:") -> {
                val bytes = base64Decoder.decode(text.substring(8))
                play(bytes)
            }
            // Any other '#' command, including '#exit' and '#transcript', is echoed here and then
            // handled again below the when.
            text.startsWith('#') -> echo("$text\n")
            else -> {
                // Plain text is a streamed token; the first one fixes firstTokenLatency for the
                // turn.
                if (turnMetrics.firstTokenLatency == null) {
                    turnMetrics.firstTokenLatency = Duration.between(turnMetrics.transcripted, Instant.now()).toMillis()
                }
                // A token ending in '.', '?' or '!' closes a sentence: it is printed with a
                // newline, and the first such token sets firstSentenceLatency.
                if (setOf('.','?','!').any { text.endsWith(it) }) {
                    if (turnMetrics.firstSentenceLatency == null) {
                        turnMetrics.firstSentenceLatency = Duration.between(turnMetrics.transcripted, Instant.now()).toMillis()
                    }
                    println(text)
                } else {
                    print(text)
                }
            }
        }
        // Only turnId goes into the upload URL; if the three hex-and-hyphen ids are missing,
        // error() throws on the listener thread and the metrics are not posted.
        if (text.startsWith("#exit")) {
            // end of turn: upload the collected turn metrics
            val turnInfo = Regex("turn\\.id=([a-f0-9-]+)&session\\.id=([a-f0-9-]+)&user\\.id=([a-f0-9-]+)").find(text)?.destructured ?: error("Failed to parse information from turn #exit command")
            val (turnId, sessionId, userId) = turnInfo
            // execute() blocks the listener thread, so later messages wait until the upload
            // completes.
            httpClient.newCall(
                Request.Builder()
                    .url("$url/api/log/turn/$turnId")
                    .post(objectMapper.writeValueAsString(turnMetrics).toRequestBody("application/json".toMediaTypeOrNull()))
                    .build()
            ).execute().use {
                if (!it.isSuccessful) {
                    echo("ERROR $it\n")
                }
            }
            // Keeps the state at Responding for another second, so waiting loops and microphone
            // streaming stay paused until it switches to Listening.
            Thread.sleep(1000)
            state = State.Listening
        } else {
            // A new transcript resets the player before audio for the new reply arrives.
            if (text.startsWith("#transcript")) {
                audioPlayer.reset()
            }
            // Every other message, including echoed commands and audio, keeps the turn marked as
            // in progress.
            state = State.Responding
        }
    }

    /**
     * Sleeping makes textMode stop after its current wait, while process() keeps polling.
     */
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        state = State.Sleeping
        t.printStackTrace()
    }

    /**
     * Binary frames take the same path as "#binary:" text.
     */
    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        play(bytes.toByteArray())
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        state = State.Sleeping
        if (!disableEcho) {
            echo("Closing connection (code: $code)\n")
        }
        // Answers with normal closure (1000) to complete the close handshake.
        webSocket.close(1000, null)
    }

    private fun echo(text: String) {
        // With echo enabled, the line is prefixed with the time and the state's first letter, for
        // example "[12:03:04.567/L] ". With echo disabled, the text is still printed without the
        // prefix.
        print((if (!disableEcho) "[${LocalDateTime.now().format(formatter)}/${state.name.first()}] " else "") + text)
    }

    private fun send(text: String) {
        echo(text + "\n")
        // The metrics are replaced before the text goes out, so replies to this message never
        // update the previous turn's record.
        turnMetrics = TurnInput(Instant.now())
        webSocket.send(text)
        state = State.Responding
    }

    /**
     * Raw microphone frames: the state and turn metrics are left as they are.
     */
    private fun send(data: ByteArray) {
        webSocket.send(ByteString.of(*data))
    }

    override fun close() {
        webSocket.close(1000, null)
        audioPlayer.reset()
        // Shutting down the dispatcher's executor stops it from taking new calls after the
        // conversation ends.
        httpClient.dispatcher.executorService.shutdown()
    }

    enum class State {
        Sleeping,
        Listening,
        Responding
    }

    companion object {

        /**
         * matches() needs the whole line to be the word, with an optional trailing period: "Bye."
         * and "EXIT" match, "goodbye" and "exit now" do not.
         */
        val exitPattern = Regex("(?i)\\b(exit|quit|bye|end|stop)\\b\\.?", RegexOption.IGNORE_CASE)

        /**
         * Reads "-name value" pairs: ["-de","1","foo","-m"] gives {de=1}, because "foo" has no
         * dash and "-m" has no value after it; a repeated flag keeps its last value.
         */
        fun parseArgs(args: Array<String>): Map<String, String> {
            val argsMap = mutableMapOf<String, String>()
            var i = 0
            while (i < args.size) {
                if (args[i].startsWith("-") && i + 1 < args.size) {
                    argsMap[args[i].substring(1)] = args[i + 1]
                    i += 2
                } else i ++
            }
            return argsMap
        }

        fun run(options: Map<String, String>) {
            val url = options["u"] ?: "http://localhost:9010"
            val key = options["k"] ?: "default"
            // Without -d, the id falls back to the active interface's hardware address.
            val deviceId = "client:${options["d"]?: InetInterface.active?.hardwareAddress}"
            val locale = options["l"] ?: "en-US"
            val mode = options["m"] ?: "text"
            val input = options["i"] ?: "#intro"
            val outputMedia = options["om"]
            // These flags are on only for exactly "true" or "1".
            val outputLogs = options["ol"] == "true" || options["ol"] == "1"
            val disableEcho = options["de"] == "true" || options["de"] == "1"
            val isDuplex = options["du"] == "true" || options["du"] == "1"
            if (!disableEcho) {
                println("Client(url=$url, key=$key, deviceId=$deviceId, locale=$locale, outputMedia=$outputMedia, outputLogs=$outputLogs, isDuplex=$isDuplex, mode=$mode, input=$input)")
            }
            val client = Client(url, key, deviceId, locale, outputMedia, outputLogs, disableEcho, isDuplex, input)
            // Any mode other than "asr" or "upstream" falls back to text.
            when (mode) {
                "asr" -> client.speechRecognitionMode()
                "upstream" -> client.speechStreamingMode()
                else -> client.textMode()
            }
            client.close()
        }

        @JvmStatic
        fun main(args: Array<String>) = run(parseArgs(args))
    }

    /**
     * Returns false only for an exit phrase, and empty text is skipped. Otherwise it sends "hello"
     * as "hello." ('#' commands and already-punctuated text are unchanged), then polls every 50 ms
     * until the turn leaves Responding.
     */
    private fun process(text: String): Boolean {
        if (exitPattern.matches(text)) {
            return false;
        }
        if (text.isNotEmpty()) {
            state = State.Responding
            send(text + if (text.startsWith('#') || setOf('?', '!', '.').contains(text.last())) "" else ".")
            while (state == State.Responding) Thread.sleep(50)
        }
        return true
    }

    fun speechRecognitionMode() {
        // Partial results print ':' and final results print ".\n".
        val speechRecognizer = SpeechRecognizer(microphone, object : SpeechRecognizer.Handler {
            override fun onStart() = echo("Listening:")
            override fun onResult(transcript: String, isFinal: Boolean) { print(if (isFinal) ".\n" else ":") }
            override fun onComplete() = echo("Recognition completed.\n")
            override fun onError(e: Throwable) = e.printStackTrace()
        })
        // The first pass sends input, and each later pass sends the trimmed recognized speech
        // until an exit phrase is heard.
        var text = input
        while (true) {
            if (!process(text)) {
                break
            }
            text = speechRecognizer.recognize().trim()
        }
    }

    fun speechStreamingMode() {
        // Waits for the intro turn to finish before the microphone starts.
        process(input)
        microphone.process { buffer, count ->
            if (state == State.Listening || isDuplex) {
                // Only the first count bytes hold fresh audio, so the buffer is trimmed before
                // sending.
                send(buffer.copyOfRange(0, count))
            }
            false
        }
    }

    fun textMode() {
        // Unlike process(), the initial input is sent as is, without added punctuation.
        send(input)
        val reader = BufferedReader(InputStreamReader(System.`in`))
        while (true) {
            // Outside duplex mode the next line is read only once the turn has ended; a failed or
            // closed connection (Sleeping) ends the conversation.
            if (!isDuplex) {
                do {
                    Thread.sleep(1000)
                } while (state == State.Responding)
                if (state == State.Sleeping) break
            }
            // End of input ends the conversation.
            val text = reader.readLine()?.trimEnd() ?: break
            if (text.isBlank()) {
                continue
            }
            if (exitPattern.matches(text)) {
                if (!disableEcho) {
                    echo("Conversation ended.\n")
                }
                break
            }
            // Unpunctuated lines get a trailing space instead of a period: "hi" is sent as "hi ".
            send(text + if (setOf('?','!','.').contains(text.last())) "" else " ")
        }
    }
}
