/*
 * Implements AuthClient against an OpenID Connect token endpoint, keeping the access and refresh
 * tokens in the injected AuthStorage, the only state the class reads or writes. Login exchanges an
 * authorization code for tokens, renewal swaps the stored refresh token for a new pair, and logout
 * wipes the stored pair before telling the server. The profile and expiry checks decode the stored
 * access token through JwtParser on every read, so they reflect whatever login or renewal last
 * wrote. Each network call wraps its outcome in a Result, mapping failures to error values through
 * nested catch blocks.
 */
package ai.ixsabex.client.auth

import ai.ixsabex.client.AppConfig
import ai.ixsabex.client.ClientError
import ai.ixsabex.client.ClientErrorException
import ai.ixsabex.client.CommonError
import ai.ixsabex.client.Result
import ai.ixsabex.client.ServerErrorException
import ai.ixsabex.client.auth.model.KeycloakTokenResult
import ai.ixsabex.client.getError
import ai.ixsabex.common.configuredHttpClient
import ai.ixsabex.util.LoggerDelegate
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock

class GenericAuthClientImpl(
    private val appConfig: AppConfig,
    private val authStorage: AuthStorage,
    private val httpClient: HttpClient = configuredHttpClient()
): AuthClient {

    private val logger by LoggerDelegate()

    /**
     * Returns null when no access token is stored; decode errors propagate to the callers, which
     * each catch them and treat the token as absent.
     */
    private fun getJwtTokenObject(): JwtParser.JwtPayload? = accessToken?.let { token ->
        JwtParser.decode(token)
    }

    /**
     * Read through on every access, so a token written by login or renewal is seen at once.
     */
    override val accessToken: String? get() = authStorage.accessToken

    override val profile: UserProfile? get() {
        val jwtToken = (try { getJwtTokenObject() } catch (e: Exception) { null }) ?: return null
        // When the token has no picture claim, an avatar URL is generated from the name, using an
        // empty name when that claim is null as well.
        return UserProfile(
            id = jwtToken.sid,
            name = jwtToken.name,
            email = jwtToken.email,
            avatar = jwtToken.picture ?: "https://ui-avatars.com/api/?name=${jwtToken.name ?: ""}&background=1478fa&color=fff"
        )
    }

    override val authorizationUrl: String get() {
        // Throws rather than returning null, so callers must handle AuthException when the preset
        // has no URL.
        return appConfig.preset.authorizationUrl ?: throw AuthException.MissingAuthorizationUrl
    }

    /**
     * Only checks that both tokens are present; an expired access token still counts as logged in.
     */
    override val isLoggedIn: Boolean get() = (authStorage.accessToken != null && authStorage.refreshToken != null)

    override val isAccessTokenValid: Boolean get() {
        logger.info("AuthClient: Checking accessToken validity")
        // The exp claim is compared with epoch seconds, so exp 1000 with now 999 gives true, while
        // now 1000 gives false; an undecodable token or a missing exp is reported as invalid.
        val tokenExpirationDate = (try { getJwtTokenObject() } catch (e: Exception) { null })?.exp ?: return false
        val now = Clock.System.now().epochSeconds
        return (now < tokenExpirationDate)
    }

    override val codeParameterKey: String get() = "code"

    /**
     * Sent as redirect_uri in the code exchange.
     */
    override val redirectUri: String get() = "http://app.example"

    override suspend fun login(code: String): Boolean {
        // Three catch layers: the innermost turns connectivity errors into NoNetworkConnection and
        // rethrows the rest, the middle maps ResponseException by status, and the outer turns any
        // other Exception, including the ClientErrorException and ServerErrorException thrown by
        // the middle layer, into UnknownError, so these failures all end as false.
        val result: Result<KeycloakTokenResult> = try {
            try {
                try {
                    // Any throwable from this call or from body decoding reaches the catch below,
                    // where matching is on the exact simple name, so an IOException subclass with
                    // another name falls through to the outer handlers.
                    val response = httpClient.post(TOKEN_URL) {
                        headers {
                            append(HttpHeaders.ContentType, CONTENT_TYPE)
                        }
                        setBody(
                            FormDataContent(
                                Parameters.build {
                                    append("grant_type", "authorization_code")
                                    append("code", code)
                                    append("client_id", "mobile")
                                    // The redirect_uri must match the one used to obtain the
                                    // authorization code, so both come from redirectUri.
                                    append("redirect_uri", redirectUri)
                                }
                            )
                        )
                    }
                    Result.Success(response.body<KeycloakTokenResult>())
                } catch (e: Throwable) {
                    // Connectivity failures are recognised by class name only
                    when (e::class.simpleName) {
                        "UnknownHostException", "ConnectException", "IOException", "SocketTimeoutException",
                        "SocketException", "SSLException", "HttpRequestTimeoutException", "NoRouteToHostException" ->
                            Result.Error(CommonError.NoNetworkConnection(e))
                        else -> throw e
                    }
                }
            } catch (e: ResponseException) {
                val errorBody = e.getError()
                // Integer division gives the status class, e.g. 503 / 100 = 5.
                val errorType = e.response.status.value / 100
                when {
                    // 401 is tested before the 4xx branch, so it yields Unauthorized, while 403
                    // becomes ClientErrorException and then UnknownError in the outer catch.
                    e.response.status == HttpStatusCode.Unauthorized -> Result.Error(CommonError.Unauthorized(e.cause))
                    errorType == 4 -> throw ClientErrorException(e.response, errorBody)
                    errorType == 5 -> throw ServerErrorException(e.response, errorBody)
                    else -> throw e
                }
            }
        } catch (e: Exception) {
            Result.Error(ClientError.UnknownError(cause = e))
        }
        return when (result) {
            is Result.Success -> {
                logger.info("AuthClient: Login was successfully finished")
                // Both tokens are replaced together from the same response, which makes isLoggedIn
                // true.
                authStorage.accessToken = result.data.accessToken
                authStorage.refreshToken = result.data.refreshToken
                true
            }
            is Result.Error -> {
                logger.info("AuthClient: Login failed: ${result.error}")
                false
            }
        }
    }

    override suspend fun renewAccessToken() {
        logger.info("AuthClient: Renewing access token using refresh token..")
        // With no refresh token stored, the session is treated as expired without any network
        // call.
        val refreshToken = authStorage.refreshToken ?: throw AuthException.SessionExpired

        // Unlike login there is no ResponseException branch, so an HTTP error status is rethrown
        // by the inner catch and wrapped as UnknownError by the outer one.
        val result: Result<KeycloakTokenResult> = try {
            try {
                val response = httpClient.post(TOKEN_URL) {
                    headers {
                        append(HttpHeaders.ContentType, CONTENT_TYPE)
                    }
                    setBody(
                        FormDataContent(
                            Parameters.build {
                                append("grant_type", "refresh_token")
                                append("client_id", "mobile")
                                append("refresh_token", refreshToken)
                            }
                        )
                    )
                }
                Result.Success(response.body<KeycloakTokenResult>())
            } catch (e: Throwable) {
                // Connectivity failures are recognised by class name only
                when (e::class.simpleName) {
                    "UnknownHostException", "ConnectException", "IOException", "SocketTimeoutException",
                    "SocketException", "SSLException", "HttpRequestTimeoutException", "NoRouteToHostException" ->
                        Result.Error(CommonError.NoNetworkConnection(e))
                    else -> throw e
                }
            }
        } catch (e: Exception) {
            Result.Error(ClientError.UnknownError(cause = e))
        }
        when (result) {
            is Result.Success -> {
                logger.info("AuthClient: Renew token was successfully finished")
                authStorage.accessToken = result.data.accessToken
                authStorage.refreshToken = result.data.refreshToken
            }
            is Result.Error -> {
                logger.info("AuthClient: Renew token failed: ${result.error}")
                // A connectivity failure returns normally and leaves the stored tokens untouched,
                // so a later call can retry; any other error, including an HTTP error status, ends
                // the session for the caller without clearing the stored tokens.
                if (result.error !is CommonError.NoNetworkConnection) {
                    throw AuthException.SessionExpired
                }
            }
        }
    }

    /**
     * Runs on Dispatchers.Default; the outcome of the server call is only logged, not returned.
     */
    override suspend fun logout() = withContext(Dispatchers.Default) {
        logger.info("AuthClient: Logging out..")
        val accessToken = authStorage.accessToken
        // Tokens are cleared before the request, so the local session ends even if the server
        // cannot be reached; the old access token is kept in a local only to authorise the call.
        authStorage.accessToken = null
        authStorage.refreshToken = null
        val result: Result<Unit> = try {
            try {
                try {
                    // POST_LOGOUT_REDIRECT_URI is inserted verbatim, so its trailing part adds a
                    // client_id query parameter.
                    val response = httpClient.post("$LOGOUT_URL?post_logout_redirect_uri=$POST_LOGOUT_REDIRECT_URI") {
                        headers {
                            // Both headers are set only when a token was stored; without one the
                            // request goes out with neither.
                            accessToken?.let {
                                append(HttpHeaders.ContentType, CONTENT_TYPE)
                                header(HttpHeaders.Authorization, "Bearer $it")
                            }
                        }
                    }
                    Result.Success(response.body<Unit>())
                } catch (e: Throwable) {
                    // Connectivity failures are recognised by class name only
                    when (e::class.simpleName) {
                        "UnknownHostException", "ConnectException", "IOException", "SocketTimeoutException",
                        "SocketException", "SSLException", "HttpRequestTimeoutException", "NoRouteToHostException" ->
                            Result.Error(CommonError.NoNetworkConnection(e))
                        else -> throw e
                    }
                }
            } catch (e: ResponseException) {
                val errorBody = e.getError()
                val errorType = e.response.status.value / 100
                when {
                    e.response.status == HttpStatusCode.Unauthorized -> Result.Error(CommonError.Unauthorized(e.cause))
                    errorType == 4 -> throw ClientErrorException(e.response, errorBody)
                    errorType == 5 -> throw ServerErrorException(e.response, errorBody)
                    else -> throw e
                }
            }
        } catch (e: Exception) {
            // Unlike login and renewal, failures here are also printed to standard error before
            // being wrapped.
            e.printStackTrace()
            Result.Error(ClientError.UnknownError(cause = e))
        }
        logger.info("AuthClient: Logout result ${result.isSuccess()}")
    }

    companion object {
        private const val BASE_URL = "https://keycloak.app.example/realms/main"
        /**
         * Login and renewal both post to this endpoint, which shares the realm base with the
         * logout endpoint.
         */
        private const val TOKEN_URL = "$BASE_URL/protocol/openid-connect/token"
        private const val LOGOUT_URL = "$BASE_URL/protocol/openid-connect/logout"
        private const val POST_LOGOUT_REDIRECT_URI = "https://app.example&client_id=mobile"
        /**
         * Matches the FormDataContent bodies sent to the token endpoint.
         */
        private const val CONTENT_TYPE = "application/x-www-form-urlencoded"
    }

}
