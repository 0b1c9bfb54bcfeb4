/*
 * A console client that opens a WebSocket to a pipeline endpoint, sends user turns as text or
 * microphone audio, prints the streamed reply text and plays received audio. The volatile state is
 * shared between OkHttp's callback threads and the blocking input loops. Sending text sets
 * Responding, and an "#exit" message sets it back to Listening; the loops poll state to decide
 * when to read the next input. Each text send starts a fresh TurnInput, which onMessage and play
 * fill with latencies and which is posted to the server's turn log on "#exit". The companion turns
 * "-name value" options into one of three modes, then closes the client.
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
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.PrintStream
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
 * url is an http(s) base: it is rewritten to ws(s) for the socket and used unchanged for the
 * turn-log POST. key becomes the last path segment of the socket URL.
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
    private val input: String,
    private val syncMode: Boolean = false,
    private val inputStream: InputStream? = null,
    private val outputStream: OutputStream? = null
) : WebSocketListener(), Closeable {
    /**
     * When outputStream is given, all written text goes there instead of standard output.
     */
    private val printStream = outputStream?.let { PrintStream(it) } ?: System.out
    /**
     * Only filled in sync mode, where syncMode() clears it at the start of each call.
     */
    private var output = ""
    /**
     * The same client serves the socket and the turn-log POST, so this five-minute read timeout
     * applies to both.
     */
    private val httpClient = OkHttpClient.Builder().readTimeout(Duration.ofMinutes(5)).build()

    /**
     * Sleeping means not connected or failed, Listening means ready for the next user turn, and
     * Responding means a turn is in progress.
     */
    enum class State {
        Sleeping,
        Listening,
        Responding
    }

    private val microphone = Microphone()

    companion object {
        // Used with matches(), so the whole input must be one of these words, optionally followed
        // by one period, in any case: "Bye." matches, but "bye now" does not.
        val exitPattern = Regex("(?i)\\b(exit|quit|bye|end|stop)\\b\\.?", RegexOption.IGNORE_CASE)

        // options are given as "-name value" pairs
        fun parseArgs(args: Array<String>): Map<String, String> {
            val map = mutableMapOf<String, String>()
            var i = 0
            while (i < args.size) {
                // For example, ["-u", "x", "foo", "-m"] yields {u=x}: "foo" is skipped and the
                // trailing "-m" has no value. A repeated name keeps its last value.
                if (args[i].startsWith("-") && (i + 1) < args.size) {
                    map[args[i].substring(1)] = args[i + 1]
                    i += 2
                } else {
                    i++
                }
            }
            return map
        }

        fun run(options: Map<String, String>) {
            val url = options["u"] ?: "http://localhost:9010"
            val key = options["k"] ?: "default"
            // Without -d, the active interface's hardware address is used; if that is null, the
            // template yields "client:null".
            val deviceId = "client:${options["d"] ?: InetInterface.active?.hardwareAddress}"
            val locale = options["l"] ?: "en-US"
            val mode = options["m"] ?: "text"
            val input = options["i"] ?:"#intro"
            val outputMedia = options["om"]
            // Only the exact strings "true" and "1" enable these flags.
            val outputLogs = options["ol"] == "true" || options["ol"] == "1"
            val disableEcho = options["de"] == "true" || options["de"] == "1"
            val isDuplex = options["du"] == "true" || options["du"] == "1"
            if (!disableEcho) {
                println("Client(url=$url, key=$key, deviceId=$deviceId, locale=$locale, outputMedia=$outputMedia, outputLogs=$outputLogs, isDuplex=$isDuplex, mode=$mode, input=$input)")
            }
            val client = Client(url, key, deviceId, locale, outputMedia, outputLogs, disableEcho, isDuplex, input)
            // "asr" and "upstream" pick the speech modes; any other value, including the default,
            // falls back to text mode.
            if (mode == "asr") {
                client.speechRecognitionMode()
            } else if (mode == "upstream") {
                client.speechStreamingMode()
            } else {
                client.textMode()
            }
            // Runs after the chosen mode's loop returns, which closes the socket and lets the JVM
            // exit.
            client.close()
        }

        @JvmStatic
        fun main(args: Array<String>) {
            run(parseArgs(args))
        }
    }

    /**
     * Serializes turn metrics as indented JSON, writing Instants through InstantSerializer;
     * unknown properties are ignored when reading.
     */
    private val objectMapper = ObjectMapper()
        .enable(SerializationFeature.INDENT_OUTPUT)
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        .registerModules(SimpleModule().apply {
            addSerializer(Instant::class.java, InstantSerializer())
        }).registerKotlinModule()

    /**
     * A missing output media or "pcm" gets the raw player; any other value gets the WAV player.
     */
    private val audioPlayer: AudioPlayer = if (outputMedia == null || outputMedia == "pcm") RawAudioPlayer() else WavAudioPlayer()

    private lateinit var turnMetrics: TurnInput
    /**
     * Written by callback threads and read by the polling loops in process, textMode and syncMode.
     */
    @Volatile
    private var state = State.Sleeping

    // Created last, as the socket's callbacks use the properties above.
    private val webSocket: WebSocket
    private val formatter = DateTimeFormatter.ofPattern("HH:mm:ss.SSS")

    init {

        val request = Request.Builder()
            .url(
                "${url.replace(
                    "http",
                    "ws"
                )}/socket/pipeline/${key}"
            ).header("Accept-Language", locale)
            .header("X-Device-Id", deviceId).apply {
                if (outputMedia != null)
                    header("X-Output-Media", outputMedia)
                if (outputLogs)
                    header("X-Output-Logs", "true")
            }
            .build()
        // Connects asynchronously; this object's callbacks then run on OkHttp's threads.
        webSocket = httpClient.newWebSocket(request, this)
    }

    /**
     * Latencies are measured from the turn metrics' transcripted time. The last-block value is
     * updated for every block, while the first-block and playback-start values are set only once,
     * so both hold the first block's value.
     */
    private fun play(bytes: ByteArray) {
        state = State.Responding
        turnMetrics.let { tm ->
            tm.lastAudioBlockLatency = Duration.between(tm.transcripted, Instant.now()).toMillis()
            if (tm.firstAudioBlockLatency == null) {
                tm.firstAudioBlockLatency = tm.lastAudioBlockLatency
            }
            if (tm.audioPlaybackStartLatency == null) {
                tm.audioPlaybackStartLatency = tm.lastAudioBlockLatency
            }
        }
        audioPlayer.add(bytes)
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        state = State.Listening
        echo("Connection opened to $url\n")
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        // audio may also arrive as base64 text with a "#binary:" prefix
        if (text.startsWith("#binary:")) {
            // Drops the 8-character "#binary:" prefix before decoding.
            val bytes = base64Decoder.decode(text.substring(8))
            play(bytes)
        } else if (text.startsWith('#')) {
            echo("$text\n")
        } else {
            // Plain text is reply content; the first piece of each turn sets the first-token
            // latency.
            turnMetrics.let { tm ->
                if (tm.firstTokenLatency == null) {
                    tm.firstTokenLatency = Duration.between(tm.transcripted, Instant.now()).toMillis()
                }
            }
            // A piece ending in '.', '?' or '!' counts as a sentence end: it gets a newline and
            // sets the first-sentence latency once.
            if (setOf('.', '?', '!').any { text.endsWith(it) }) {
                turnMetrics.let { tm ->
                    if (tm.firstSentenceLatency == null) {
                        tm.firstSentenceLatency = Duration.between(tm.transcripted, Instant.now()).toMillis()
                    }
                }
                write("$text\n")
            } else {
                write(text)
            }
        }
        if (text.startsWith("#exit")) {
            // post the turn metrics to the server
            val (turnId, sessionId, userId) = Regex("turn\\.id=([a-f0-9-]+)&session\\.id=([a-f0-9-]+)&user\\.id=([a-f0-9-]+)").find(
                text
            )?.destructured
                ?: throw IllegalStateException("Failed to parse information from turn #exit command")
            // execute() blocks this callback thread until the POST returns, so later socket
            // messages wait behind it.
            val response = httpClient.newCall(
                Request.Builder()
                    .url("$url/api/log/turn/$turnId")
                    .post(objectMapper.writeValueAsString(turnMetrics).toRequestBody("application/json".toMediaTypeOrNull()))
                    .build()
            ).execute()
            // use() closes the response body, even when the status is not successful.
            response.use {
                if (!it.isSuccessful) {
                    echo("ERROR $it\n")
                }
            }
            // Waits one more second before Listening releases the polling loops.
            Thread.sleep(1000)
            state = State.Listening
        } else {
            if (text.startsWith("#transcript")) {
                // A new transcript discards audio still queued from the previous reply.
                audioPlayer.reset()
            }
            // Every message other than "#exit", including audio text and control lines, keeps the
            // turn in Responding.
            state = State.Responding
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        // Sleeping ends the waits in textMode and syncMode.
        state = State.Sleeping
        t.printStackTrace()
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        play(bytes.toByteArray())
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        state = State.Sleeping
        if (!disableEcho) {
            echo("Closing connection (code: $code)\n")
        }
        // Answers the server's close with normal closure code 1000.
        webSocket.close(1000, null)
    }

    private fun echo(text: String) {
        // Example prefix: "[14:03:07.125/L] ", where the letter is the first one of the state
        // name. With echo disabled, the text is written bare.
        val line = if (disableEcho) text else "[${LocalDateTime.now().format(formatter)}/${state.name.first()}] $text"
        write(line)
    }

    /**
     * Echoed lines and reply text alike: collected in sync mode, else printed.
     */
    private fun write(text: String) {
        if (syncMode) output += text else printStream.print(text)
    }

    private fun send(text: String) {
        echo(text + "\n")
        // Each text send resets all latencies by starting a new TurnInput.
        turnMetrics = TurnInput(Instant.now())
        webSocket.send(text)
        state = State.Responding
    }

    /**
     * Audio chunks change neither the turn metrics nor the state.
     */
    private fun send(data: ByteArray) {
        webSocket.send(ByteString.of(*data))
    }

    override fun close() {
        webSocket.close(1000, null)
        audioPlayer.reset()
        // Stops OkHttp's dispatcher threads, which would otherwise keep the JVM alive.
        httpClient.dispatcher.executorService.shutdown()
    }

    /**
     * Returns false only for an exit phrase; empty text is not sent but still returns true.
     * "hello" is sent as "hello.", while "#intro" is sent unchanged. It then polls every 50 ms
     * until the turn ends or the connection drops.
     */
    private fun process(text: String): Boolean {
        if (exitPattern.matches(text))
            return false

        if (text.isNotEmpty()) {
            state = State.Responding
            send(text + if (text.startsWith('#') || setOf('?', '!', '.').contains(text.last())) "" else ".")
            while (state == State.Responding)
                Thread.sleep(50)
        }
        return true
    }

    fun speechRecognitionMode() {
        val speechRecognizer = SpeechRecognizer(
            microphone, object : SpeechRecognizer.Handler {
                override fun onStart() {
                    echo("Listening:")
                }

                override fun onResult(transcript: String, isFinal: Boolean) {
                    // Prints straight to standard output, bypassing write and sync-mode
                    // collection.
                    print(if (isFinal) ".\n" else ":")
                }

                override fun onComplete() {
                    echo("Recognition completed.\n")
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })
        // The first turn sends the configured input; each later turn sends a recognized utterance,
        // until an exit phrase.
        var text = input
        while (process(text))
            text = speechRecognizer.recognize().trim()
    }

    fun speechStreamingMode() {
        // Waits for the first turn to finish before the microphone starts streaming.
        process(input)
        microphone.process { buffer, bytesRead ->
            if (state == State.Listening || isDuplex) {
                // Sends only the bytes filled in this read, not the whole buffer.
                send(buffer.copyOfRange(0, bytesRead))
            }
            false
        }
    }

    fun textMode() {
        // The initial input is sent as is, with no punctuation added.
        send(input)
        val reader = BufferedReader(InputStreamReader(inputStream ?: System.`in`))
        while (true) {
            // In half-duplex mode the next line is read only once the server turn is over, checked
            // every second; a failed or closed connection (Sleeping) ends the conversation.
            if (!isDuplex) {
                do {
                    Thread.sleep(1000)
                } while (state == State.Responding)
                if (state == State.Sleeping) return
            }
            // End of input ends the conversation.
            val line = reader.readLine()?.trimEnd() ?: return
            if (line.isBlank())
                continue
            if (exitPattern.matches(line)) {
                if (!disableEcho) {
                    echo("Conversation ended.\n")
                }
                return
            }
            // A line without final punctuation gets a trailing space, not a period: "hi" is sent
            // as "hi ".
            send(line + if (setOf('?', '!', '.').contains(line.last())) "" else " ")
        }
    }

    /**
     * Output from echo is collected into output instead of being printed only when syncMode is
     * true. Otherwise an empty string is returned.
     */
    fun syncMode(text: String): String {
        // Cleared first, so the result holds only this turn's output.
        output = ""
        if (text.isBlank()) {
            return "";
        }
        if (exitPattern.matches(text)) {
            return "";
        }
        // Same suffix rule as textMode: "hi" is sent as "hi ".
        send(text + if (setOf('?', '!', '.').contains(text.last())) "" else " ")
        // This waits in 1-second steps for #exit, so one call costs at least about one second. If
        // the connection drops, Sleeping ends the wait too.
        do {
            Thread.sleep(1000)
        } while (state == State.Responding)
        return output;
    }
}
