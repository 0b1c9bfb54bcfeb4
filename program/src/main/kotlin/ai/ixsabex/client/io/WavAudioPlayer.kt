/*
 * Streams a WAV file that arrives in blocks: bytes gather in a buffer until the 44-byte header is
 * complete, the header opens an output line, and whole frames are then played as they come. An
 * AUDIO_END block triggers reset, which drains and closes the line and clears the state for the
 * next file.
 */
package ai.ixsabex.client.io

import ai.ixsabex.pipeline.AUDIO_END
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.DataLine
import javax.sound.sampled.SourceDataLine

class WavAudioPlayer : AudioPlayer {

    private var line: SourceDataLine? = null
    private val buffer = ByteBuffer.allocate(1024 * 1024)
    private var wavSize = 0
    private var dataReceived = 0
    private var headerParsed = false

    override fun add(block: ByteArray) {
        if (block.size == 4 && block.contentEquals(AUDIO_END)) {
            reset()
        } else {
            buffer.put(block)

            if (!headerParsed && buffer.position() >= 44) {
                parseHeader()
            }
            if (headerParsed) {
                playAudioData()
            }
        }
    }

    private fun parseHeader() {
        if (buffer.position() >= 44) {
            val headerBytes = ByteArray(44)
            buffer.flip()
            buffer.get(headerBytes)
            // Moves any bytes after the header to the start of the buffer, so position counts the
            // audio still to play.
            buffer.compact()
            val audioInputStream = AudioSystem.getAudioInputStream(headerBytes.inputStream())
            val audioFormat = audioInputStream.format
            val info = DataLine.Info(SourceDataLine::class.java, audioFormat)
            line = AudioSystem.getLine(info) as SourceDataLine
            line?.open(audioFormat)
            line?.start()
            // The RIFF size field at offset 4, plus the 8 bytes before it, gives the total file
            // size.
            wavSize = ByteBuffer.wrap(headerBytes, 4, 4).order(ByteOrder.LITTLE_ENDIAN).int + 8
            headerParsed = true
            dataReceived = 44
        }
    }

    /**
     * All buffered whole frames after the header are written at once; write blocks while the line
     * is full. A frame split between blocks waits in the buffer for its other bytes.
     */
    private fun playAudioData() {
        // Rounds down to whole frames, e.g. 10 bytes with 4-byte frames plays 8 and keeps 2.
        val available = buffer.position().let { it - it % (line?.format?.frameSize ?: 1).coerceAtLeast(1) }
        if (available > 0) {
            buffer.flip()
            val audioData = ByteArray(available)
            buffer.get(audioData)
            buffer.compact()
            line?.write(audioData, 0, audioData.size)
            dataReceived += audioData.size
        }
    }

    override fun reset() {
        line?.drain()
        line?.close()
        line = null
        headerParsed = false
        buffer.clear()
        dataReceived = 0
    }
}
