package ai.ixsabex.client.auth.jwt

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A JWT as stored, with its decoded payload.
 */
class JwtToken<T : Payload>(val token: String, val payload: T)

/**
 * Claims every token has; expiresAt is the "exp" claim, in seconds since the epoch.
 */
interface Payload {
    val expiresAt: Long
}

/**
 * Each payload type reads only the "exp" claim. A token without it fails to decode, so decodeToken
 * returns null for it.
 */
@Serializable
data class AccessTokenPayload(@SerialName("exp") override val expiresAt: Long) : Payload

@Serializable
data class IdTokenPayload(@SerialName("exp") override val expiresAt: Long) : Payload

@Serializable
data class RefreshTokenPayload(@SerialName("exp") override val expiresAt: Long) : Payload
