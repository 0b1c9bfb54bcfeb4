package ai.ixsabex.io

import java.io.InputStream
import java.io.OutputStream

/**
 * Copies this stream to each of [outputs] at once, reading it only once; returns the bytes copied.
 */
fun InputStream.copyTo(vararg outputs: OutputStream): Long {
    // DEFAULT_BUFFER_SIZE is the Kotlin standard library's 8 KiB.
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    var count = 0L
    while (true) {
        val read = read(buffer)
        if (read < 0) return count
        // Chunks go to outputs in argument order. If one write throws, the later outputs miss that
        // chunk.
        outputs.forEach { it.write(buffer, 0, read) }
        count += read
    }
}
