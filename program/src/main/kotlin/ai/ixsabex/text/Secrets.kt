package ai.ixsabex.text

/**
 * Words that mark a configuration key as holding a secret, compared in lower case, so that
 * "api-key", "apiKey" and "API_KEY" all match.
 */
private val secretKeyWords = listOf("password", "secret", "token", "credential", "apikey", "api-key", "api_key", "private-key")

/**
 * The user and colon of a URI's user info (group 1), then its password up to the "@".
 */
private val uriPassword = Regex("(://[^:/@\\s]*:)[^@/\\s]*@")

/**
 * The value of a configuration property, with the value of a key that names a secret replaced by
 * asterisks; an empty secret stays empty, so that it shows as not set. Any other value keeps
 * only the password of a URI's user info masked.
 */
fun maskSecret(key: String, value: String): String =
    if (value.isNotEmpty() && key.lowercase().let { lowerKey -> secretKeyWords.any { it in lowerKey } }) "******" else maskUriPassword(value)

/**
 * The text with the password of each URI's user info replaced by asterisks, so that
 * "mongodb://user:pw@host/db" gives "mongodb://user:******@host/db".
 */
fun maskUriPassword(text: String): String = text.replace(uriPassword, "$1******@")
