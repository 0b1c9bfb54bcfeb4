/*
 * Stand-in for a sound device (microphone and speaker), which this machine lacks. Java Sound finds
 * it through META-INF/services once the stubs are on the class path: the capture line gives the
 * PCM of the file that the system property "sound.capture" names (silence when unset or after its
 * end), and the playback line writes what it is given to the file that "sound.playback" names.
 */
package stubs.sound

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CopyOnWriteArrayList
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.AudioSystem.NOT_SPECIFIED
import javax.sound.sampled.Control
import javax.sound.sampled.DataLine
import javax.sound.sampled.Line
import javax.sound.sampled.LineListener
import javax.sound.sampled.Mixer
import javax.sound.sampled.SourceDataLine
import javax.sound.sampled.TargetDataLine
import javax.sound.sampled.UnsupportedAudioFileException
import javax.sound.sampled.spi.MixerProvider

/** The system property naming the file the capture line reads. */
const val CAPTURE = "sound.capture"

/** The system property naming the file the playback line writes. */
const val PLAYBACK = "sound.playback"

/**
 * Offers the one [FileMixer].
 */
class FileMixerProvider : MixerProvider() {
    override fun getMixerInfo(): Array<Mixer.Info> = arrayOf(FileMixer.info)

    override fun getMixer(info: Mixer.Info?): Mixer =
        if (info == null || info == FileMixer.info) FileMixer else throw IllegalArgumentException("No mixer $info")
}

/**
 * A mixer with any number of signed PCM playback and capture lines, each on its file.
 */
object FileMixer : Mixer {
    internal val info: Mixer.Info = object : Mixer.Info("File sound device", "stubs", "PCM capture and playback on files", "1.0") {}
    private val formats = listOf(false, true).map {
        AudioFormat(AudioFormat.Encoding.PCM_SIGNED, -1f, NOT_SPECIFIED, NOT_SPECIFIED, NOT_SPECIFIED, -1f, it)
    }.toTypedArray()
    private val sourceInfo = DataLine.Info(SourceDataLine::class.java, formats, NOT_SPECIFIED, NOT_SPECIFIED)
    private val targetInfo = DataLine.Info(TargetDataLine::class.java, formats, NOT_SPECIFIED, NOT_SPECIFIED)
    internal val openLines = CopyOnWriteArrayList<Line>()

    override fun getMixerInfo() = info
    override fun getSourceLineInfo() = arrayOf<Line.Info>(sourceInfo)
    override fun getTargetLineInfo() = arrayOf<Line.Info>(targetInfo)
    override fun getSourceLineInfo(info: Line.Info) = if (info.matches(sourceInfo)) arrayOf<Line.Info>(sourceInfo) else arrayOf()
    override fun getTargetLineInfo(info: Line.Info) = if (info.matches(targetInfo)) arrayOf<Line.Info>(targetInfo) else arrayOf()
    override fun isLineSupported(info: Line.Info) = info.matches(sourceInfo) || info.matches(targetInfo)
    override fun getMaxLines(info: Line.Info) = if (isLineSupported(info)) NOT_SPECIFIED else 0

    /**
     * The line's format is the first the request names, else 16 kHz 16-bit mono; open may set another.
     */
    override fun getLine(info: Line.Info): Line {
        val format = (info as? DataLine.Info)?.formats?.firstOrNull() ?: AudioFormat(16000f, 16, 1, true, false)
        return when {
            info.matches(sourceInfo) -> PlaybackLine(sourceInfo, format)
            info.matches(targetInfo) -> CaptureLine(targetInfo, format)
            else -> throw IllegalArgumentException("No line matching $info is supported")
        }
    }

    override fun getSourceLines() = openLines.filterIsInstance<SourceDataLine>().toTypedArray<Line>()
    override fun getTargetLines() = openLines.filterIsInstance<TargetDataLine>().toTypedArray<Line>()
    override fun synchronize(lines: Array<out Line>, maintainSync: Boolean) = throw IllegalArgumentException("No synchronization")
    override fun unsynchronize(lines: Array<out Line>) = throw IllegalArgumentException("No synchronization")
    override fun isSynchronizationSupported(lines: Array<out Line>, maintainSync: Boolean) = false

    override fun getLineInfo() = Line.Info(Mixer::class.java)
    /**
     * Unlike a Java Sound mixer, which reports closed until opened, this one is always open, and
     * open and close do nothing.
     */
    override fun open() {}
    override fun close() {}
    override fun isOpen() = true
    override fun getControls() = arrayOf<Control>()
    override fun isControlSupported(control: Control.Type) = false
    override fun getControl(control: Control.Type): Control = throw IllegalArgumentException("No control $control")
    override fun addLineListener(listener: LineListener) {}
    override fun removeLineListener(listener: LineListener) {}
}

/**
 * A data line on a file: it keeps the open and running state of a device line, refuses parts of
 * frames as a device does, and counts the bytes that passed.
 */
abstract class FileLine(private val info: DataLine.Info, format: AudioFormat) : DataLine {
    private var open = false
    private var running = false
    protected var lineFormat = format
        private set
    protected var size = 0
        private set
    protected var passed = 0L
    protected var startedAt = 0L

    /** Opens the file when the line opens. */
    protected abstract fun openFile()

    /** Closes the file when the line closes. */
    protected abstract fun closeFile()

    protected fun openLine(format: AudioFormat, bufferSize: Int) {
        if (!open) {
            lineFormat = format
            size = if (bufferSize > 0) bufferSize else format.frameSize * format.frameRate.toInt() / 2
            passed = 0
            startedAt = 0
            openFile()
            open = true
            FileMixer.openLines += this
        }
    }

    protected fun checkFrames(length: Int) =
        require(length % lineFormat.frameSize == 0) { "Illegal request for a non-integral number of frames ($length bytes)" }

    override fun open() = openLine(lineFormat, NOT_SPECIFIED)

    override fun close() {
        if (open) {
            running = false
            open = false
            FileMixer.openLines -= this
            closeFile()
        }
    }

    override fun start() {
        if (open && !running) {
            running = true
            if (startedAt == 0L) startedAt = System.nanoTime()
        }
    }

    override fun stop() {
        running = false
    }

    override fun isOpen() = open
    override fun isRunning() = running
    override fun isActive() = running
    /**
     * A device line's drain blocks until written data has played; here write has already put that
     * data in the file.
     */
    override fun drain() {}
    override fun flush() {}
    override fun getFormat() = lineFormat
    override fun getBufferSize() = size
    override fun getFramePosition() = longFramePosition.toInt()
    override fun getLongFramePosition() = passed / lineFormat.frameSize
    override fun getMicrosecondPosition() = (longFramePosition * 1_000_000 / lineFormat.frameRate).toLong()
    override fun getLevel() = NOT_SPECIFIED.toFloat()
    override fun getLineInfo() = info
    override fun getControls() = arrayOf<Control>()
    override fun isControlSupported(control: Control.Type) = false
    override fun getControl(control: Control.Type): Control = throw IllegalArgumentException("No control $control")
    /**
     * Listeners are ignored, so none gets the OPEN, START, STOP or CLOSE events a Java Sound line
     * sends.
     */
    override fun addLineListener(listener: LineListener) {}
    override fun removeLineListener(listener: LineListener) {}
}

/**
 * Writes what it is given to the playback file at once; each opening starts the file anew. With
 * no file set, the audio is dropped.
 */
class PlaybackLine(info: DataLine.Info, format: AudioFormat) : FileLine(info, format), SourceDataLine {
    private var file: OutputStream? = null

    override fun open(format: AudioFormat, bufferSize: Int) = openLine(format, bufferSize)
    override fun open(format: AudioFormat) = openLine(format, NOT_SPECIFIED)

    override fun openFile() {
        file = System.getProperty(PLAYBACK)?.let { FileOutputStream(it) }
    }

    override fun closeFile() {
        file?.close()
        file = null
    }

    override fun write(b: ByteArray, off: Int, len: Int): Int {
        checkFrames(len)
        // Write never blocks, even while stopped; a device line blocks once its buffer is full
        // until it plays.
        if (!isOpen) return 0
        file?.write(b, off, len)
        passed += len
        return len
    }

    override fun available() = size
}

/**
 * Gives the capture file's PCM and then silence, at the pace of a microphone: a read returns once
 * its audio would have been heard since the line started. The file is raw PCM in the line's
 * format, or any audio file Java Sound reads, converted to that format. An interrupt ends a
 * waiting read.
 */
class CaptureLine(info: DataLine.Info, format: AudioFormat) : FileLine(info, format), TargetDataLine {
    private var file: InputStream? = null

    override fun open(format: AudioFormat, bufferSize: Int) = openLine(format, bufferSize)
    override fun open(format: AudioFormat) = openLine(format, NOT_SPECIFIED)

    override fun openFile() {
        file = System.getProperty(CAPTURE)?.let { File(it) }?.let {
            try {
                AudioSystem.getAudioInputStream(lineFormat, AudioSystem.getAudioInputStream(it))
            } catch (e: UnsupportedAudioFileException) {
                it.inputStream().buffered()
            }
        }
    }

    override fun closeFile() {
        file?.close()
        file = null
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        checkFrames(len)
        if (!isOpen) return 0
        if (startedAt == 0L) startedAt = System.nanoTime()
        var n = 0
        while (n < len) {
            val read = file?.read(b, off + n, len - n) ?: -1
            if (read < 0) break
            n += read
        }
        b.fill(0, off + n, off + len)
        passed += len
        val due = startedAt + (passed * 1_000_000_000 / (lineFormat.frameSize * lineFormat.frameRate)).toLong()
        val wait = due - System.nanoTime()
        if (wait > 0) Thread.sleep(wait / 1_000_000, (wait % 1_000_000).toInt())
        return len
    }

    /**
     * This is always 0, where a device line reports the bytes readable without blocking.
     */
    override fun available() = 0
}
