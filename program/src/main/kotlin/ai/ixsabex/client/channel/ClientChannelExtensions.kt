/*
 * String helpers that finish user input with punctuation, normalize domains to URLs, parse
 * key=value parameter strings and classify throwables as cancellations or timeouts.
 */
package ai.ixsabex.client.channel

import ai.ixsabex.ext.isCommand

import java.io.IOException
import java.util.concurrent.CancellationException

fun String.ensureProperInputEnding() = if(!endsWith(".") && !endsWith("?") && !endsWith("!") && !isCommand()) "$this." else this
fun String.ensureProperUrl(): String {
    val normalizedDomain = if (!contains("://")) "https://$this" else this
    return normalizedDomain.removeSuffix("/")
}
/**
 * Pieces such as "b" or "a=1=2" that do not split into exactly two parts are dropped, and the last
 * duplicate key wins.
 */
fun String.parseParameters(
    prefix: String,
    vararg keys: String
): Map<String, String?> = removePrefix(prefix)
    .split("&")
    .map { it.split("=") }
    .filter { it.count() == 2 && keys.contains(it[0]) }
    .associate { it[0] to it[1] }
    .withDefault { null }
fun Throwable.isCancellationException() = this is CancellationException
fun Throwable.isKtorTimeout() = this is IOException && message?.contains("timeout") == true
