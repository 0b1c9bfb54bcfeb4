package ai.ixsabex

import java.net.ServerSocket

/**
 * A port no server listens on now, for a stand-in started by a test.
 */
fun freePort() = ServerSocket(0).use { it.localPort }

/**
 * Polls the condition until it holds; fails after [millis].
 */
fun waitFor(millis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Condition not met in $millis ms" }
        Thread.sleep(20)
    }
}
