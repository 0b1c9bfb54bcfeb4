/*
 * Contract for a sign-in client whose suspend calls exchange an authorization code, renew the
 * access token and log out.
 */
package ai.ixsabex.client.auth

interface AuthClient {
    val accessToken: String?
    val profile: UserProfile?
    val authorizationUrl: String
    val isLoggedIn: Boolean
    val isAccessTokenValid: Boolean
    val codeParameterKey: String
    val redirectUri: String

    suspend fun login(code: String): Boolean
    suspend fun renewAccessToken()
    suspend fun logout()
}
