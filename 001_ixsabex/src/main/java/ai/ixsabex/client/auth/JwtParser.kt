package ai.ixsabex.client.auth

import ai.ixsabex.common.sharedSerializer
import kotlinx.serialization.Serializable
import saschpe.kase64.base64UrlDecodedBytes

object JwtParser {

    // Function to decode the payload of the JWT
    fun decode(jwt: String): JwtPayload {
        val parts = jwt.split(".")
        // A JWT must have exactly header, payload and signature; any other count is rejected
        // before decoding.
        if (parts.size != 3) throw IllegalArgumentException("Invalid JWT token")

        // Decode Base64 payload, dropping SUB (0x1A) and NUL bytes
        val payload = removeEOF(removeEOF(parts[1].base64UrlDecodedBytes(), 0x1A), 0).decodeToString().replace("\u0000", "")

        return sharedSerializer.decodeFromString<JwtPayload>(payload)
    }

    private fun removeEOF(bytes: ByteArray, eofMarker: Byte): ByteArray {
        return bytes.filter { it != eofMarker }.toByteArray()
    }

    /**
     * Every field defaults to null, so claims absent from the token still decode.
     */
    @Serializable
    data class JwtPayload(
        val sid: String? = null,
        val exp: Long? = null,
        val name: String? = null,
        val email: String? = null,
        val picture: String? = null
    )
}
