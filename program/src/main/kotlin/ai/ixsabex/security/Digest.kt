package ai.ixsabex.security

import java.security.MessageDigest

/**
 * The "%02x" format keeps leading zeros, so the byte 0x0a is written as "0a", not "a".
 */
object Digest {
    /**
     * MD5 of the UTF-8 bytes, as 32 lowercase hex digits.
     */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
