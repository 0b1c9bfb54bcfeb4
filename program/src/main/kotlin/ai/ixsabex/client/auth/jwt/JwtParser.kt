package ai.ixsabex.client.auth.jwt

import ai.ixsabex.common.sharedSerializer
import java.util.Base64
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

object JwtParser {

    // Function to decode the payload of the JWT
    fun decode(jwt: String): JwtPayload = sharedSerializer.decodeFromString<JwtPayload>(payloadOf(jwt))

    /**
     * The token with its payload decoded as [T], or null when it is no JWT or its payload does not
     * decode.
     */
    inline fun <reified T : Payload> decodeToken(token: String): JwtToken<T>? = try {
        JwtToken(token, sharedSerializer.decodeFromString<T>(payloadOf(token)))
    } catch (e: Exception) {
        null
    }

    @PublishedApi
    internal fun payloadOf(jwt: String): String {
        val parts = jwt.split(".")
        // A JWT must have exactly header, payload and signature; any other count is rejected
        // before decoding.
        if (parts.size != 3) throw IllegalArgumentException("Invalid JWT token")

        // Decode Base64 payload, dropping SUB (0x1A) and NUL bytes
        return removeByte(removeByte(Base64.getUrlDecoder().decode(parts[1]), 0x1A), 0).decodeToString().replace("\u0000", "")
    }

    private fun removeByte(bytes: ByteArray, value: Byte): ByteArray {
        return bytes.filter { it != value }.toByteArray()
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
