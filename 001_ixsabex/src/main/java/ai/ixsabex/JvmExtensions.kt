/*
 * Holds JVM helpers: a runtime description built from system properties and the local host name,
 * and a polling wait.
 */
package ai.ixsabex

import ai.ixsabex.time.currentTime

import java.net.InetAddress

val runtime = Runtime(
        "TODO",
        "TODO",
        "Java",
        System.getProperty("java.version"),
        System.getProperty("os.arch"),
        InetAddress.getLocalHost().hostName
)

/**
 * Checks the predicate every 5 ms; a millis of 0 waits with no timeout.
 */
fun waitUntil(millis: Long = 0, predicate: () -> Boolean) {
    if (!predicate()) {
        val timeout = currentTime() + millis
        while (millis == 0L || currentTime() < timeout) {
            if (predicate()) {
                break
            }
            Thread.sleep(5)
        }
    }
}
