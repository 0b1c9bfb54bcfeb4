/*
 * Closed set of sign-in failures, each a singleton with a fixed message, so callers can match them
 * exhaustively with when.
 */
package ai.ixsabex.client.auth

sealed class AuthException(override val message: String) : Exception(message) {
    data object MissingAuthorizationUrl : AuthException("No authorizationUrl specified in AppPreset")
    data object InvalidCredentials : AuthException("Invalid credentials")
    data object SessionExpired : AuthException("User session has expired")
    data object NotAuthenticated : AuthException("User is not signed in")
}
