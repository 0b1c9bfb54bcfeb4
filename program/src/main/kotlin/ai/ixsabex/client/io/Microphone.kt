package ai.ixsabex.client.io

import ai.ixsabex.Defaults
import ai.ixsabex.toJava
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem

/**
 * Captures PCM from the default input device. Nothing is opened until process runs, so a client
 * that never listens holds no device.
 */
class Microphone(val audioFormat: AudioFormat = Defaults.audioFormat.toJava()) {

    /**
     * Reads blocks of about 100 ms and hands each to the callback with the number of bytes read,
     * until the callback returns true; the line is closed then.
     */
    fun process(callback: (ByteArray, Int) -> Boolean) {
        // Each call opens its own line, and the finally block closes it even when the callback
        // throws.
        val line = AudioSystem.getTargetDataLine(audioFormat)
        line.open(audioFormat)
        line.start()
        try {
            // frameSize times sampleRate divided by 10 gives 100 ms of audio. For example, 2-byte
            // frames at 16000 Hz give 3200 bytes.
            val buffer = ByteArray(audioFormat.frameSize * audioFormat.sampleRate.toInt() / 10)
            // The count passed on can be less than buffer.size.
            while (!callback(buffer, line.read(buffer, 0, buffer.size))) {
                // next block
            }
        } finally {
            line.stop()
            line.close()
        }
    }
}
