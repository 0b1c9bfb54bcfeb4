/*
 * Gathers helpers used across the program: ordered fallback over candidates, filtering a Flux by
 * type, building refs and hashes, printing QR codes to a terminal, reading Spring profiles and
 * names, MIME lookup and Accept-Language parsing. The functions share no state.
 */
package ai.ixsabex.util

import ai.ixsabex.text.generateRandomString
import ai.ixsabex.text.normalizeAscii
import ai.ixsabex.text.snakeCase
import ai.ixsabex.type.Ref

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

import it.auties.qr.QrTerminal

import java.nio.charset.Charset
import java.security.MessageDigest

import org.springframework.boot.SpringApplication
import org.springframework.boot.web.server.MimeMappings
import org.springframework.core.env.ConfigurableEnvironment

import reactor.core.publisher.Flux

const val alphanumericChars = "abcdefghijklmnopqrstuvwxyz0123456789"

/**
 * Runs block on each receiver in order and returns the first result. Earlier failures are printed
 * and skipped, and the last one is rethrown, so with [a, b] where a throws, b's result is
 * returned.
 */
inline fun <T, R> fallback(objects: Array<T>, block: T.() -> R): R {
    for (i in objects.indices)
        try {
            return objects[i].block()
        } catch (t: Throwable) {
            if (i == objects.size - 1)
                throw t
            else
                t.printStackTrace()
        }
    // This is reached only for an empty array, since otherwise the loop returns or throws.
    throw IllegalStateException()
}

inline fun <reified T> Flux<*>.filterIsInstance(): Flux<T> = filter { it is T }.cast(T::class.java)

/**
 * The result is typed Flux<Any> because the kept elements share no known type.
 */
inline fun <reified T> Flux<*>.filterIsNotInstance(): Flux<Any> = filter { it !is T }.cast(Any::class.java)

/**
 * Appends a space and a suffix of length 5 from alphanumericChars, turns runs of non-word
 * characters into spaces, then applies snakeCase and normalizeAscii.
 */
fun createRef(name: String) = Ref((name + " " + generateRandomString(5, alphanumericChars)).sanitize().snakeCase().normalizeAscii())

private fun String.sanitize() = replace("\\W+".toRegex(), " ")
/**
 * The word is escaped so it matches literally, and the \b boundaries keep cat from matching inside
 * concatenate.
 */
fun String.containsWord(word: String) = this.contains(Regex("\\b${Regex.escape(word)}\\b"))

fun printQrCode(text: String) {
    QrTerminal.print(QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 1, 1), Charset.isSupported("UTF-8"))
}

/**
 * Falls back to a single default profile when none is active.
 */
fun getActiveProfile(environment: ConfigurableEnvironment): Array<String> =
    if (environment.activeProfiles.isEmpty()) arrayOf("default") else environment.activeProfiles

/**
 * Last package segment, so ai.ixsabex.app gives app.
 */
fun getApplicationName(application: SpringApplication) =   application.mainApplicationClass.packageName!!.split('.').last()

/**
 * Takes the text after the last dot, or the whole name when there is no dot. Unknown keys get
 * application/octet-stream.
 */
fun getContentType(name: String): String = MimeMappings.DEFAULT[name.substringAfterLast('.')] ?: "application/octet-stream"

/**
 * Entries without q weigh 1.0, and the stable sort keeps header order among equal weights, so
 * "en-US;q=0.8, fr" gives fr before en_US.
 */
fun parseAcceptLanguage(header: String): List<Locale> {
    return header.split(",")
        .map { value ->
            value.trim().split(";q=").let { parts ->
                parts[0] to (parts.getOrElse(1) { "1.0" }.toDouble())
            }
        }
        .sortedByDescending { it.second }
        .map { (langTag, _) ->
            val subtags = langTag.split("-")
            // Only the first two subtags are used, so zh-Hant-TW becomes language zh with Hant as
            // its country.
            if (subtags.size == 1) Locale(subtags[0]) else Locale(subtags[0], subtags[1])
        }
}

/**
 * Joins all arguments with ", " before hashing, so hash("a", "b") digests the text a, b. The
 * result is 64 lowercase hex digits.
 */
fun hash(value: Any, vararg values: Any) =
    MessageDigest.getInstance("SHA-256").digest((listOf(value) + values).joinToString().toByteArray()).joinToString("") { byte -> "%02x".format(byte) }
