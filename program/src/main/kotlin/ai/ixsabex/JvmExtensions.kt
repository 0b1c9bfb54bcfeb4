/*
 * JVM helpers: runtime details, a polling wait, and audio format conversion to Java Sound.
 */
package ai.ixsabex

import ai.ixsabex.time.currentTime
import java.net.InetAddress
import javax.sound.sampled.AudioFormat

val runtime = Runtime("TODO", "TODO", "Java", System.getProperty("java.version"), System.getProperty("os.arch"), InetAddress.getLocalHost().hostName)

// millis == 0 waits without a time limit
fun waitUntil(millis: Long = 0, predicate: () -> Boolean) {
	// An already-true predicate returns at once; otherwise it polls every 5 ms and returns on
	// timeout, so callers can't tell success from expiry.
	if (predicate())
		return
	val timeout = currentTime() + millis
	while (millis == 0L || currentTime() < timeout) {
		if (predicate())
			break
		Thread.sleep(5)
	}
}

/**
 * Sample size is always 16 bits.
 */
fun ai.ixsabex.audio.AudioFormat.toJava() = AudioFormat(sampleRate.toFloat(), 16, channels, signed, bigEndian)
