/*
 * Plays raw audio blocks in one fixed format: the first block opens the output line and reset
 * closes it, so the next block reopens it.
 */
package ai.ixsabex.client.io

import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.DataLine
import javax.sound.sampled.SourceDataLine

class RawAudioPlayer(private val format: AudioFormat) : AudioPlayer {

    private var line: SourceDataLine? = null

    override fun add(block: ByteArray) {
        if (line == null) {
            val info = DataLine.Info(SourceDataLine::class.java, format)
            line = AudioSystem.getLine(info) as SourceDataLine
            // The buffer is sample bytes times rate times 60, e.g. 2*16000*60 bytes for 16-bit 16
            // kHz.
            line?.open(
                format,
                format.sampleSizeInBits / 8 * format.sampleRate.toInt() * 60
            )
            line?.start()
        }
        line?.write(block, 0, block.size)
    }

    override fun reset() {
        line?.close()
        line = null
    }
}
