package ai.ixsabex.common.test

import java.net.HttpURLConnection
import java.net.URI
import org.testcontainers.containers.GenericContainer

/**
 * Waits until the container answers HTTP GET [path] on its first exposed port with a success
 * status, asking every half second for at most two minutes.
 */
fun GenericContainer<*>.waitFor(path: String) {
    val url = URI("http://$host:$firstMappedPort$path").toURL()
    val deadline = System.currentTimeMillis() + 120_000
    while (true) {
        // Refused connections, timeouts and other failures count as no answer and are tried again.
        val status = runCatching {
            (url.openConnection() as HttpURLConnection).run {
                connectTimeout = 2_000
                readTimeout = 2_000
                // Disconnects after reading the code, so no try leaves its connection open.
                responseCode.also { disconnect() }
            }
        }.getOrNull()
        if (status != null && status in 200..299) return
        // Checked only after a failed try, so at least one request is always made.
        check(System.currentTimeMillis() < deadline) { "$dockerImageName did not answer $path" }
        Thread.sleep(500)
    }
}
