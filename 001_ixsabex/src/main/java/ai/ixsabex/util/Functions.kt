/*
 * Small helpers shared across the program: retrying a call over candidate inputs, type filtering
 * on reactive streams, building random suffixed refs, whole-word matching, terminal QR output,
 * Spring profile and application-name lookup, file content types and Accept-Language parsing.
 */
package ai.ixsabex.util

import ai.ixsabex.text.generateRandomString
import ai.ixsabex.text.normalizeAscii
import ai.ixsabex.text.snakeCase
import ai.ixsabex.type.Ref
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import it.auties.qr.QrTerminal
import org.springframework.boot.SpringApplication
import org.springframework.boot.web.server.MimeMappings
import org.springframework.core.env.ConfigurableEnvironment
import reactor.core.publisher.Flux
import java.nio.charset.Charset

const val alphanumericChars = "abcdefghijklmnopqrstuvwxyz0123456789"

/**
 * Runs block on each element in order and returns the first result that does not throw; earlier
 * failures are only printed, and the last element's failure is rethrown to the caller.
 */
inline fun <T, R> fallback(objects: Array<T>, block: (T) -> R): R {
    for (i in objects.indices) {
        try {
            return block(objects[i])
        } catch (e: Throwable) {
            if (i == objects.size - 1) {
                throw e
            } else {
                e.printStackTrace()
            }
        }
    }
    // Reached only when objects is empty, since every non-empty run either returns or rethrows.
    throw IllegalStateException()
}

inline fun <reified T> Flux<*>.filterIsInstance() = filter { it is T }.cast(T::class.java)
/**
 * The excluded type cannot be named as a result type, so matching elements are cast to Any.
 */
inline fun <reified T> Flux<*>.filterIsNotInstance(): Flux<Any> = filter { it !is T }.cast(Any::class.java)

/**
 * Appends five random alphanumeric characters so equal names still yield distinct refs; for
 * example "My App!" becomes "My App! ab12c", which sanitize turns into "My App ab12c" before
 * snakeCase and normalizeAscii.
 */
fun createRef(name: String) =
    Ref(normalizeAscii(snakeCase(sanitize("$name ${generateRandomString(5, alphanumericChars)}"))))

private fun sanitize(value: String): String {
    return value.replace(Regex("\\W+")," ")
}

/**
 * The word is escaped so regex symbols match literally, and the boundaries keep "cat" from
 * matching inside "concat".
 */
fun String.containsWord(word: String) = Regex("\\b${Regex.escape(word)}\\b").containsMatchIn(this)

fun printQrCode(text: String) {
    // A 1x1 request lets the writer fall back to the smallest matrix that holds the code.
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 1, 1)
    val isUtf8Supported = Charset.isSupported("UTF-8")
    QrTerminal.print(matrix, isUtf8Supported)
}

/**
 * Falls back to "default" so callers always get at least one profile name.
 */
fun getActiveProfile(environment: ConfigurableEnvironment): Array<String> {
    return if (environment.activeProfiles.isEmpty()) {
        arrayOf("default")
    } else {
        environment.activeProfiles
    }
}

/**
 * Uses the last package segment of the main class, so "ai.ixsabex.app" gives "app".
 */
fun getApplicationName(application: SpringApplication) =
    application.mainApplicationClass.packageName.split('.').last()

/**
 * "report.pdf" is looked up as "pdf"; a name without a dot is looked up whole, and unknown
 * extensions get the generic binary type.
 */
fun getContentType(name: String): String = MimeMappings.DEFAULT[name.substringAfterLast('.')] ?: "application/octet-stream"

// Function to parse the Accept-Language header and return a list of Locale objects
fun parseAcceptLanguage(header: String): List<Locale> {

    // Split the header into language-quality pairs
    val languages = header.split(",").map { part ->
        val components = part.trim().split(";q=")
        val language = components[0]
        // "en-US;q=0.8" yields ("en-US", 0.8); a missing q counts as 1.0, and a non-numeric q
        // throws NumberFormatException.
        val quality = if (components.size > 1) components[1].toDouble() else 1.0
        language to quality
    }

    // Sort languages by quality (q-factor), highest first
    return languages
        .sortedByDescending { it.second }
        .map { (language, _) ->
            // Convert each language to a Locale
            val parts = language.split("-")
            // Only the first two hyphen parts are used, so "en-US" becomes language "en" with
            // country "US".
            if (parts.size == 1) {
                // Only language is present
                Locale(parts[0])
            } else {
                // Language and country/region are present
                Locale(parts[0], parts[1])
            }
        }
}
