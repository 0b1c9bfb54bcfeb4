package ai.ixsabex.client.auth

import ai.ixsabex.client.auth.jwt.AccessTokenPayload
import ai.ixsabex.client.auth.jwt.IdTokenPayload
import ai.ixsabex.client.auth.jwt.JwtToken
import ai.ixsabex.client.common.Result
import ai.ixsabex.client.model.ClientError

import io.ktor.http.Url

import kotlinx.serialization.Serializable

/**
 * OAuth 2.0 authorization code flow client.
 *
 * Defines operations for authorization URL generation, callback handling,
 * token lifecycle management, and user info retrieval.
 */
interface OAuth2Client {
  /**
   * Returns the decoded access token, or null when not available.
   *
   * @return the decoded access token, or null when not available.
   */
  fun getDecodedAccessToken(): JwtToken<AccessTokenPayload>?

  /**
   * Returns the decoded id token, or null when not available.
   *
   * @return the decoded id token, or null when not available.
   */
  fun getDecodedIdToken(): JwtToken<IdTokenPayload>?

  /**
   * Builds the authorization URL for the authorization code flow.
   *
   * @return URL for the authorization code flow.
   */
  fun getAuthorizationUrl(): Url

  /**
   * Returns whether the callback URL should be handled by this client.
   *
   * @param url callback URL to inspect.
   * @return `true` if the URL should be handed off to the flow.
   */
  fun shouldHandleCallback(url: Url): Boolean

  /**
   * Extracts the authorization code from the callback and retrieves tokens with it.
   *
   * @param url callback URL.
   * @return an error when the URL is not a callback to handle or no tokens came; success once tokens were retrieved.
   */
  suspend fun handleCallback(url: Url): Result<Unit> {
    // Any URL this client does not recognise gets the same generic error, so callers cannot tell a
    // foreign link from a malformed callback.
    if (!shouldHandleCallback(url)) return Result.Error(ClientError.UnknownError())
    // The non-null assertion depends on shouldHandleCallback returning true only when the URL
    // carries a "code" query parameter; an implementation that accepts a callback without one
    // makes this throw instead of returning an error.
    val code = url.parameters[PARAM_AUTHORIZATION_CODE]!!
    // Success only once the code was exchanged for tokens.
    return retrieveTokens(code)
  }

  /**
   * Retrieves tokens using the given authorization code.
   *
   * @param code a single-use authorization code for this OAuth 2.0 flow.
   * @return success when tokens are retrieved; failure otherwise.
   */
  suspend fun retrieveTokens(code: String): Result<Unit>

  /**
   * Refreshes the tokens.
   *
   * @return success when tokens are refreshed; failure otherwise.
   */
  suspend fun refreshTokens(): Result<Unit>

  /**
   * Returns the current access token, or `null` when unavailable.
   *
   * @return the access token, or null when not available.
   */
  suspend fun getAccessToken(): JwtToken<AccessTokenPayload>?

  /**
   * Logs the user out.
   */
  suspend fun logout()

  /**
   * Indicates whether the user is currently logged in.
   *
   * @return `true` when the user is logged in.
   */
  fun isLoggedIn(): Boolean

  /**
   * Retrieves user information from the identity provider.
   *
   * @return user info map, or `null` when not available.
   */
  suspend fun getUserInfo(): Map<String, String?>?

  /**
   * Returns locally stored user information.
   *
   * @return stored user info map.
   */
  fun getStoredUserInfo(): Map<String, String?>

  /**
   * Property names are kept in snake_case so they match the JSON keys when decoded; client_secret
   * may be null, and useState falls back to false when its key is absent.
   */
  @Serializable
  data class OAuth2ClientSettings(
    val authorization_endpoint: String,
    val client_id: String,
    val client_secret: String?,
    val token_endpoint: String,
    val logout_endpoint: String,
    val userinfo_endpoint: String,
    val redirect_uri: String,
    val issuer: String,
    val scope: String,
    val useState: Boolean = false
  )

  companion object {
    // The query parameter name under which the authorization server returns the authorization code
    // on the redirect.
    const val PARAM_AUTHORIZATION_CODE = "code"
  }
}
