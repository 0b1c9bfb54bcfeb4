package ai.ixsabex.client.auth.oauth2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The token endpoint's answer.
 */
@Serializable
data class TokenResult(
    @SerialName("access_token") val accessToken: String,
    @SerialName("refresh_token") val refreshToken: String,
    @SerialName("id_token") val idToken: String? = null
)

/**
 * The user info endpoint's answer.
 */
@Serializable
data class UserInfoResult(val name: String, val email: String? = null, val picture: String? = null)
