/*
 * Runs a console conversation client against a pipeline server. The constructor builds request
 * headers and opens a Socket.IO or OkHttp WebSocket connection, with the client itself as
 * listener; one of the mode methods then sends text or microphone audio. Server messages arrive
 * through the Socket.Listener callbacks, which print text, queue decoded audio for playback and
 * record per-turn latencies in a TurnLog that is posted over HTTP when the turn ends. The volatile
 * state field is shared between those callbacks and the mode loops, which poll it to learn when a
 * reply is finished. The companion turns command-line flags into options and closes the client
 * after the chosen mode returns or fails.
 */
package ai.ixsabex.client

import ai.ixsabex.Defaults
import ai.ixsabex.client.auth.OAuth2Client
import ai.ixsabex.client.common.AppConfig
import ai.ixsabex.client.io.AudioPlayer
import ai.ixsabex.client.io.ClientSpeechHandler
import ai.ixsabex.client.io.ClientSpeechRecognizer
import ai.ixsabex.client.io.InetInterface
import ai.ixsabex.client.io.Microphone
import ai.ixsabex.client.io.OkHttpSocket
import ai.ixsabex.client.io.RawAudioPlayer
import ai.ixsabex.client.io.SocketIO
import ai.ixsabex.client.io.WavAudioPlayer
import ai.ixsabex.dto.TurnLog
import ai.ixsabex.io.Socket
import ai.ixsabex.pipeline.ElementFormat
import ai.ixsabex.type.SpeechItem
import ai.ixsabex.util.base64Decoder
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
import kotlin.system.exitProcess
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.kodein.di.direct
import org.kodein.di.instance

class Client(
    socketType: SocketType,
    private val url: String,
    key: String,
    deviceId: String,
    locale: String,
    private val elementFormat: ElementFormat?,
    private val outputMedia: String?,
    outputLogs: Boolean,
    private val outputSampleRate: Int?,
    private val interimTranscripts: Boolean,
    private val disableEcho: Boolean,
    private val isDuplex: Boolean,
    private val input: String,
    private val syncMode: Boolean = false,
    private val inputStream: InputStream? = null,
    outputStream: OutputStream? = null,
    private val authorization: String? = null,
) : Closeable, Socket.Listener {

    /**
     * Output goes to the given stream if there is one, otherwise to standard output.
     */
    private val printStream: PrintStream = if (outputStream != null) PrintStream(outputStream) else System.out

    enum class SocketType(val port: Int) {
        WEB(9010),
        IO(9011)
    }

    enum class State {
        Sleeping, Listening, Responding
    }

    /**
     * Collects written text in sync mode; syncMode clears it at the start of every call.
     */
    private var output = ""
    /**
     * The five-minute read timeout applies to the turn-log POST made from onText.
     */
    private val httpClient = OkHttpClient.Builder()
        .readTimeout(Duration.ofMinutes(5))
        .build()

    private val microphone = Microphone()
    private val headers: Map<String, String>
    private val connection: Socket.Connection
    private val formatter = DateTimeFormatter.ofPattern("HH:mm:ss.SSS")
    /**
     * The player depends on the output media: "a2x" and "pcm" play raw 16-bit samples, "wav" uses
     * a WAV player, and any other value or null plays nothing. For raw audio the rate is the osr
     * value if given, else 16000 for "a2x" and the Defaults rate for "pcm"; channels, sign and
     * byte order come from Defaults.
     */
    private val audioPlayer: AudioPlayer? = when (outputMedia) {
            "a2x", "pcm" -> with(Defaults.audioFormat) {
                RawAudioPlayer(javax.sound.sampled.AudioFormat(
                    (outputSampleRate ?: if (outputMedia == "a2x") 16000 else sampleRate).toFloat(),
                    16, channels, signed, bigEndian
                ))
            }
            "wav" -> WavAudioPlayer()
            else -> null
        }

    /**
     * Listener callbacks write this field and polling loops on other threads read it, so it is
     * volatile.
     */
    @Volatile
    private var state = State.Sleeping

    /**
     * Each audio block marks the turn as Responding and records its latency in milliseconds since
     * the turn's transcripted time. The first block also sets the first-block and playback-start
     * latencies, which later blocks leave unchanged.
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
        audioPlayer?.add(bytes)
    }

    override fun onConnect() {
        state = State.Listening
        echo("Connection opened to $connection\n")
    }

    /**
     * send(String) creates a fresh TurnLog for each text turn, and its latency fields are filled
     * in as replies arrive.
     */
    private lateinit var turnMetrics: TurnLog

    /**
     * Dispatches on prefix: base64 audio, JSON speech items, other '#' commands echoed as lines,
     * and plain reply text written with latency tracking. A second check afterwards sets state
     * from the same text.
     */
    override fun onText(text: String) {
        if (text.startsWith("#binary:")) {
            // "#binary:" is eight characters long, so substring(8) leaves only the base64 payload.
            play(base64Decoder.decode(text.substring(8)))
        } else if(text.startsWith("#speech-item:")) {
            // "#speech-item:" is thirteen characters long; the rest is parsed as JSON into a
            // SpeechItem whose bytes are played.
            val speechItem = objectMapper.readValue(text.substring(13), SpeechItem::class.java)
            play(speechItem.bytes)
        } else if (text.startsWith('#')) {
            echo(text + "\n")
        } else {
            // calculates first token latency
            if(turnMetrics.firstTokenLatency == null) {
                turnMetrics.firstTokenLatency = Duration.between(turnMetrics.transcripted, Instant.now()).toMillis()
            }
            // calculates first sentence latency
            if((setOf('.', '?', '!').any{text.endsWith(it)})) {
                if(turnMetrics.firstSentenceLatency == null) {
                    turnMetrics.firstSentenceLatency = Duration.between(turnMetrics.transcripted, Instant.now()).toMillis()
                }
                write("$text\n")
            } else {
                write(text)
            }
        }
        // An "#exit" message has already been echoed by the '#' branch above; here it ends the
        // turn.
        if (text.startsWith("#exit")) {
            // extract turn.id, session.id and user.id
            val regex = Regex("turn\\.id=([a-f0-9-]+)&session\\.id=([a-f0-9-]+)&user\\.id=([a-f0-9-]+)")
            // The three ids must be lower-case hex with hyphens; for example
            // "turn.id=ab-12&session.id=cd&user.id=ef" gives "ab-12", "cd" and "ef". If nothing
            // matches, the callback throws.
            val (turnId, sessionId, userId) = regex.find(text)?.destructured ?: throw IllegalStateException("Failed to parse information from turn #exit command")
            // send turnMetrics POST to server
            httpClient.newCall(
                Request.Builder()
                    .url("$url/api/log/turn/$turnId")
                    .post(
                        objectMapper.writeValueAsString(turnMetrics)
                            .toRequestBody("application/json".toMediaTypeOrNull())
                    )
                    .build()
            ).execute().use {
                // A failed response is only echoed and does not stop the client.
                if (!it.isSuccessful) {
                    echo("ERROR $it\n")
                }
            }
            // After a one-second pause the state returns to Listening, which ends the waits in
            // process and syncMode and lets audio streaming resume.
            Thread.sleep(1000)
            state = State.Listening
        } else if (text.startsWith("#transcript")) {
            // A transcript drops any queued audio. An interim one keeps the state at Listening so
            // the microphone keeps sending; a final one switches to Responding.
            audioPlayer?.reset()
            state = if (text.contains("isInterim")) State.Listening else State.Responding
        } else {
            state = State.Responding
        }
    }

    /**
     * Any connection error ends the whole process with exit status 1.
     */
    override fun onError(message: String) {
        echo("Connection error: $message\n")
        exitProcess(1)
    }

    override fun onBytes(bytes: ByteArray) = play(bytes)

    /**
     * Sleeping ends the Responding waits in process and syncMode, and it stops audio sending in
     * streaming mode unless duplex is on.
     */
    override fun onDisconnect() {
        state = State.Sleeping
        if (!disableEcho) {
            echo("Closing connection\n")
        }
    }

    /**
     * With echo enabled, lines get a "[HH:mm:ss.SSS/X] " prefix, where X is the first letter of
     * the state, for example "/L" while Listening. With echo disabled the text is written bare.
     */
    private fun echo(text: String) {
        val prefix = if (!disableEcho) {
            "[${LocalDateTime.now().format(formatter)}/${state.name.first()}] "
        } else {
            ""
        }
        write("$prefix$text")
    }

    init {
        // Locale and device id headers are always sent; authorization, input/output format, output
        // media, sample rate, logs and interim transcripts are added only when set or true.
        val authHeaderMap = if (authorization != null) mapOf("Authorization" to authorization) else emptyMap()
        headers = mapOf(
            "Accept-Language" to locale,
            "X-Device-Id" to deviceId
        ) + authHeaderMap + (elementFormat?.let { mapOf(
            "X-Input-Format" to elementFormat.name,
            "X-Output-Format" to elementFormat.name
        ) } ?: emptyMap()) + (outputMedia?.let { mapOf("X-Output-Media" to it) } ?: emptyMap()) + (outputSampleRate?.let {
            mapOf("X-Output-Sample-Rate" to outputSampleRate.toString())
        } ?: emptyMap()) + (if (outputLogs)
            mapOf("X-Output-Logs" to "true") else emptyMap()) + (if (interimTranscripts)
            mapOf("X-Interim-Transcripts" to "true") else emptyMap())

        val socket = when (socketType) {
            SocketType.IO -> SocketIO("${url.replace(":${SocketType.WEB.port}", ":${SocketType.IO.port}")}/socket/io/pipeline?key=$key", headers)
            // Replacing "http" with "ws" turns http into ws and https into wss, and the key
            // becomes a path segment.
            SocketType.WEB -> OkHttpSocket("${url.replace("http", "ws")}/socket/pipeline/$key", headers)
        }
        // The connection opens during construction, so callbacks can run before any mode method is
        // called.
        connection = socket.connect(this)
    }

    /**
     * Echoed lines and reply text alike: collected in sync mode, else printed.
     */
    private fun write(text: String) {
        if (syncMode) output += text else printStream.print(text)
    }

    private fun send(text: String) {
        echo("$text\n")
        // A new TurnLog starts with each sent text, and the state is set to Responding after
        // sending so callers wait for the reply.
        turnMetrics = TurnLog(Instant.now())
        connection.send(text)
        state = State.Responding
    }

    /**
     * Audio bytes are sent without echo, metrics or a change of state.
     */
    private fun send(data: ByteArray) {
        connection.send(data)
    }

    override fun close() {
        connection.close()
        audioPlayer?.reset()
        // Shutting down OkHttp's dispatcher executor lets its threads end so the JVM can exit.
        httpClient.dispatcher.executorService.shutdown()
    }

    /**
     * Returns false for an exit phrase without sending, and true for empty text without sending.
     * Otherwise, plain text without a final '.', '?' or '!' gets a period ("hello" is sent as
     * "hello."), while '#' commands are sent unchanged. It then blocks, checking every 50 ms,
     * until the state leaves Responding.
     */
    private fun process(text: String) = if (exitPattern.matches(text)) false else {
        if (text.isNotEmpty()) {
            state = State.Responding
            val punctuation = if (!text.startsWith('#') && !setOf('?', '!', '.').contains(text.last())) "." else ""
            send(text + punctuation)
            while (state == State.Responding) {
                Thread.sleep(50)
            }
        }
        true
    }

    fun speechRecognitionMode() {
        val speechRecognizer = ClientSpeechRecognizer(microphone, object : ClientSpeechHandler{
            // The recognizer transcribes only while Listening, so speech during a reply is
            // ignored.
            override fun canTranscribe() = state == State.Listening
            override fun onStart() = echo("Listening:")
            // Only final results are sent, and each call blocks until the reply is done.
            override fun onResult(text: String, isFinal: Boolean) { if (isFinal) process(text) }
            override fun onComplete() = echo("Recognition completed.\n")
            override fun onError(e: Throwable) = e.printStackTrace()
        })
        // The initial input is sent and its reply awaited before recognition starts.
        process(input)
        speechRecognizer.process()
    }

    fun speechStreamingMode() {
        process(input)
        microphone.process { buffer, size ->
            if (state == State.Listening || isDuplex) {
                // Audio is sent only while Listening, or always in duplex mode; only the first
                // size bytes of the buffer are copied and sent.
                send(buffer.copyOfRange(0, size))
            }
            false
        }
    }

    /**
     * Sends the initial input without waiting, then sends each non-blank line read from the
     * stream, with trailing whitespace trimmed, until end of input or an exit phrase. Lines
     * without final punctuation get a trailing space rather than a period.
     */
    fun textMode() {
        send(input)
        val reader = BufferedReader(InputStreamReader(inputStream ?: System.`in`))

        while (true) {
            val text = reader.readLine()?.trimEnd() ?: break
            if (text.isNotBlank()) {
                if (exitPattern.matches(text)) {
                    if (!disableEcho) {
                        echo("Conversation ended.\n")
                    }
                    break
                }
                val punctuation = if (setOf('?', '!', '.').contains(text.last())) "" else " "
                send(text + punctuation)
            }
        }
    }

    /**
     * Blocking single-turn call. It polls once a second until the turn ends or the connection
     * closes, then returns everything echoed during the turn. Blank text or an exit phrase returns
     * "" without sending.
     */
    fun syncMode(text: String): String {
        output = ""
        return if (text.isBlank()) "" else if (exitPattern.matches(text)) "" else {
            val punctuation = if (setOf('?', '!', '.').contains(text.last())) "" else " "
            send(text + punctuation)
            // The loop sleeps before its first check, so even a fast reply is returned only after
            // at least one second.
            do {
                Thread.sleep(1000)
            } while (state == State.Responding)
            output
        }
    }

    companion object {

        /**
         * matches needs the whole string to be one of these words, optionally followed by a
         * period: "Bye." and "STOP" match, while "bye now" and "goodbye" do not.
         */
        val exitPattern = Regex("(?i)\\b(exit|quit|bye|end|stop)\\b\\.?", RegexOption.IGNORE_CASE)

        @JvmStatic
        fun main(args: Array<String>) = run(parseArgs(args))

        /**
         * The client SDK's configuration, one for the process.
         */
        fun appConfig(): AppConfig = di.direct.instance()

        fun authClient(): OAuth2Client = di.direct.instance()

        /**
         * Reads "-name value" pairs into a map that keeps flag order; for example "-m asr -k abc"
         * gives {m=asr, k=abc}. Tokens without a leading dash and a final flag with no value are
         * skipped. A repeated flag keeps its last value, and a value may itself start with a dash.
         */
        fun parseArgs(args: Array<String>): Map<String, String> {
            val params = LinkedHashMap<String, String>()

            var i = 0
            while (i < args.size) {
                if (args[i].startsWith("-") && i + 1 < args.size) {
                    val key = args[i].substring(1)
                    val value = args[i + 1]
                    params[key] = value
                    i += 2
                } else {
                    i++
                }
            }

            return params
        }

        fun run(options: Map<String, String>) {
            // An unknown socket type or element format name makes valueOf throw, and a non-numeric
            // osr makes toInt throw.
            val socketType = options["st"]?.let { SocketType.valueOf(it.uppercase()) } ?: SocketType.IO
            val url = options["u"] ?: "http://localhost:9010"
            val key = options["k"] ?: "default"
            // Without a -d flag the active interface's hardware address is used; if that is null,
            // the id becomes "client:null".
            val deviceId = "client:" + (options["d"] ?: InetInterface.active?.hardwareAddress)
            val locale = options["l"] ?: "en-US"
            val mode = options["m"] ?: "text"
            val input = options["i"] ?: "#intro"
            val authorization = options["auth"]
            val elementFormat = options["ef"]?.let {ElementFormat.valueOf(it.uppercase())}
            val outputSampleRate = options["osr"]?.toInt()
            val outputMedia = options["om"]
            // Boolean flags are true only for the exact values "true" or "1".
            val outputLogs = options["ol"] == "true" || options["ol"] == "1"
            val interimTranscripts = options["it"] == "true" || options["it"] == "1"
            val disableEcho = options["de"] == "true" || options["de"] == "1"
            val isDuplex = options["du"] == "true" || options["du"] == "1"
            if (!disableEcho) {
                println("Client(socketType=$socketType, url=$url, key=$key, deviceId=$deviceId, locale=$locale, outputMedia=$outputMedia, outputLogs=$outputLogs, interimTranscripts=$interimTranscripts, isDuplex=$isDuplex, mode=$mode, input=$input)")
            }
            val client = Client(
                socketType,
                url,
                key,
                deviceId,
                locale,
                elementFormat,
                outputMedia,
                outputLogs,
                outputSampleRate,
                interimTranscripts,
                disableEcho,
                isDuplex,
                input,
                authorization = authorization
            )
            // Closed also when a mode fails, so the open connection does not keep the process alive.
            client.use { when (mode) {
                "asr" -> client.speechRecognitionMode()
                "upstream" -> client.speechStreamingMode()
                else -> client.textMode()
            } }
        }
    }
}
