/*
 * Runs an OAuth2 authorization-code login against configurable endpoints and keeps the tokens and
 * profile fields in AuthStorage. A login starts with getAuthorizationUrl, which records a fresh
 * state. shouldHandleCallback then accepts only a redirect that carries that state and a code, and
 * retrieveTokens exchanges the code for access, refresh and ID tokens. getAccessToken returns the
 * stored access token and calls refreshTokens once it has expired; getUserInfo uses that token to
 * fetch and cache the profile. Each request maps transport failures by exception class name to
 * NoNetworkConnection and turns other non-cancellation exceptions into UnknownError results.
 */
package ai.ixsabex.client.auth.oauth2

import ai.ixsabex.client.ClientDefaults
import ai.ixsabex.client.auth.AuthException
import ai.ixsabex.client.auth.AuthStorage
import ai.ixsabex.client.auth.OAuth2Client
import ai.ixsabex.client.auth.jwt.AccessTokenPayload
import ai.ixsabex.client.auth.jwt.IdTokenPayload
import ai.ixsabex.client.auth.jwt.JwtParser
import ai.ixsabex.client.auth.jwt.JwtToken
import ai.ixsabex.client.auth.jwt.Payload
import ai.ixsabex.client.auth.jwt.RefreshTokenPayload
import ai.ixsabex.client.common.AppConfig
import ai.ixsabex.client.common.ClientErrorException
import ai.ixsabex.client.common.Result
import ai.ixsabex.client.common.ServerErrorException
import ai.ixsabex.client.common.getError
import ai.ixsabex.client.common.resultsTo
import ai.ixsabex.client.model.ClientError
import ai.ixsabex.client.model.CommonError
import ai.ixsabex.common.configuredHttpClient
import ai.ixsabex.type.newId
import ai.ixsabex.util.LoggerDelegate
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.http.Url
import io.ktor.http.URLBuilder
import io.ktor.http.encodeURLParameter
import io.ktor.http.parameters
import io.ktor.http.protocolWithAuthority
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

class GenericOAuth2Client(
    appConfig: AppConfig,
    private val authStorage: AuthStorage,
    private val httpClient: HttpClient = configuredHttpClient(),
) : OAuth2Client {

    /**
     * Endpoints, client_id, optional client_secret and redirect_uri come from the preset when it
     * has auth settings, otherwise from the client defaults; they are read once at construction.
     */
    private val settings: OAuth2Client.OAuth2ClientSettings =
        appConfig.preset.authSettings ?: ClientDefaults.authSettings

    private val logger by LoggerDelegate()

    /**
     * The state sent with the latest authorization URL; only a callback that carries it back is
     * handled.
     */
    private var state: String? = null

    companion object {
        /**
         * Sent as the Content-Type of every form POST, and also on the logout request, which has
         * no body.
         */
        private const val CONTENT_TYPE = "application/x-www-form-urlencoded"
    }

    override fun getDecodedAccessToken(): JwtToken<AccessTokenPayload>? = decode(authStorage.accessToken)

    override fun getDecodedIdToken(): JwtToken<IdTokenPayload>? = decode(authStorage.idToken)

    private fun getDecodedRefreshToken(): JwtToken<RefreshTokenPayload>? = decode(authStorage.refreshToken)

    /**
     * Returns null without calling the parser when nothing is stored for that token.
     */
    private inline fun <reified T : Payload> decode(token: String?): JwtToken<T>? {
        return token?.let { JwtParser.decodeToken<T>(it) }
    }

    /**
     * True only when a refresh token is stored and its expiry, given in seconds, lies after now;
     * an expired refresh token gives false but leaves storage as it is. Storage is cleared only
     * when getDecodedRefreshToken yields null.
     */
    override fun isLoggedIn(): Boolean {
        return getDecodedRefreshToken()?.let {
            Instant.fromEpochMilliseconds((it.payload.expiresAt) * 1000) > Clock.System.now()
        } ?: run {
            // no refresh token stored
            authStorage.clear()
            false
        }
    }

    /**
     * Each call makes a new id and overwrites the field, so a callback for an earlier URL no
     * longer matches. The state is held only in memory, so this instance must also be the one that
     * handles the callback.
     */
    override fun getAuthorizationUrl(): Url {
        with(URLBuilder(settings.authorization_endpoint)) {

            with(parameters) {
                append("response_type", "code")
                append("client_id", settings.client_id)
                append("redirect_uri", settings.redirect_uri)
                append("scope", "openid")
                append("state", newId().toString().also { state = it })
            }

            return build()
        }
    }

    /**
     * Returns the profile as name, email and avatarUrl, or an empty map on any failure; failures
     * are logged and never thrown, except cancellation.
     */
    override suspend fun getUserInfo(): Map<String, String?> {
        val rawUserInfo: Result<UserInfoResult> = try {
            // Inside the outer try, so any Exception from getAccessToken, such as a failed
            // refresh, becomes an UnknownError result rather than leaving this method.
            val accessToken = getAccessToken().token
            try {
                try {
                    httpClient.post(settings.userinfo_endpoint) {
                        headers { append(HttpHeaders.Authorization, "Bearer $accessToken") }
                    }.resultsTo<UserInfoResult>()
                } catch (e: Throwable) {
                    // Matching is on the simple class name only, so a subclass with a different
                    // name, or any other Throwable, is rethrown to the handlers below.
                    when(e::class.simpleName) {
                        "UnknownHostException",
                        "ConnectException",
                        "IOException",
                        "SocketTimeoutException",
                        "SocketException",
                        "SSLException",
                        "HttpRequestTimeoutException",
                        "NoRouteToHostException" -> Result.Error(CommonError.NoNetworkConnection(e))
                        else -> throw e
                    }
                }
            } catch (e: ResponseException) {
                val errorBody = e.getError()
                // Gives the status class, e.g. 403 / 100 = 4 and 503 / 100 = 5. A 401 is checked
                // first and returned as Unauthorized. Other 4xx and 5xx responses are rethrown as
                // typed exceptions, which the outer catch turns into UnknownError.
                val errorType = e.response.status.value / 100
                when {
                    e.response.status == HttpStatusCode.Unauthorized -> Result.Error(CommonError.Unauthorized(e.cause))
                    errorType == 4 -> throw ClientErrorException(e.response, errorBody)
                    errorType == 5 -> throw ServerErrorException(e.response, errorBody)
                    else -> throw e
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not swallowed by the general catch below.
            throw e
        } catch (e: Exception) {
            Result.Error(ClientError.UnknownError(throwable = e))
        }

        return when (rawUserInfo) {
            is Result.Success -> {
                logger.info("AuthClient: User info retrieved successfully.")
                val userInfo = rawUserInfo.data
                // The profile is cached only on success; on failure the earlier stored values stay
                // in place for getStoredUserInfo.
                authStorage.name = userInfo.name
                authStorage.email = userInfo.email
                val defaultAvatarUrl = buildDefaultAvatarUrl(userInfo.name)
                // A missing picture is replaced by a generated avatar built from the name, both in
                // storage and in the returned map.
                authStorage.avatarUrl = userInfo.picture ?: defaultAvatarUrl

                mapOf(
                    "name" to rawUserInfo.data.name,
                    "email" to rawUserInfo.data.email,
                    "avatarUrl" to (userInfo.picture ?: defaultAvatarUrl)
                )
            }

            is Result.Error -> {
                logger.info("AuthClient: User info retrieval failed: ${rawUserInfo.error}")
                emptyMap()
            }
        }
    }

    /**
     * Reads only what the last successful getUserInfo stored, without any network call; entries
     * are null when nothing has been stored.
     */
    override fun getStoredUserInfo(): Map<String, String?> {
        return mapOf("name" to authStorage.name,
            "email" to authStorage.email,
            "avatarUrl" to authStorage.avatarUrl)
    }

    private fun isExpired(token: JwtToken<out Payload>): Boolean {
        val currentTime = Clock.System.now()
        // the expiry claim is given in seconds
        val expires = Instant.fromEpochMilliseconds(token.payload.expiresAt * 1000)
        // A token counts as expired at the exact second of its expiry claim; for example, an
        // expiresAt of 100 becomes 100000 ms, and it is expired from that instant on.
        return currentTime >= expires
    }

    private fun buildDefaultAvatarUrl(name: String): String {
        // The name is URL-encoded, so spaces or '&' in a name stay part of it.
        return "https://ui-avatars.com/api/?name=${name.uppercase().encodeURLParameter()}&background=FFFFFF&color=1F1F23&font-size=0.38&size=128"
    }

    /**
     * Errors come back as Result.Error rather than being thrown. On success all three tokens are
     * replaced at once, so the stored access, refresh and ID tokens come from the same response.
     */
    override suspend fun retrieveTokens(code: String): Result<Unit> {
        val result: Result<TokenResult> = try {
            try {
                try {
                    httpClient.post(settings.token_endpoint) {
                        headers { append(HttpHeaders.ContentType, CONTENT_TYPE) }
                        setBody(FormDataContent(Parameters.build {
                            append("grant_type", "authorization_code")
                            append("code", code)
                            // The client_id of the authorization URL, to which the code was issued;
                            // the secret, when one is configured, goes here and not in that URL.
                            append("client_id", settings.client_id)
                            settings.client_secret?.let { append("client_secret", it) }
                            append("redirect_uri", settings.redirect_uri)
                        }))
                    }.resultsTo<TokenResult>()
                } catch (e: Throwable) {
                    when(e::class.simpleName) {
                        "UnknownHostException",
                        "ConnectException",
                        "IOException",
                        "SocketTimeoutException",
                        "SocketException",
                        "SSLException",
                        "HttpRequestTimeoutException",
                        "NoRouteToHostException" -> Result.Error(CommonError.NoNetworkConnection(e))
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
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(ClientError.UnknownError(throwable = e))
        }

        return when (result) {
            is Result.Success -> {
                logger.info("AuthClient: Tokens retrieved successfully.")
                authStorage.accessToken = result.data.accessToken
                authStorage.refreshToken = result.data.refreshToken
                authStorage.idToken = result.data.idToken

                Result.Success(Unit)
            }

            is Result.Error -> {
                logger.info("AuthClient: Login failed: ${result.error}")
                Result.Error(result.error)
            }
        }
    }

    override suspend fun refreshTokens(): Result<Unit> {
        logger.info("AuthClient: Refreshing tokens.")
        // Precondition: a stored, unexpired refresh token. Without one, SessionExpired is thrown
        // before any request is sent.
        val refreshToken = authStorage.refreshToken ?: throw AuthException.SessionExpired
        // The not-null assertion relies on a stored refresh token always decoding to a token.
        val refreshDecodedToken = decode<RefreshTokenPayload>(refreshToken)!!
        if (isExpired(refreshDecodedToken)) {
            throw AuthException.SessionExpired
        }

        // Unlike the other requests, this one has no ResponseException branch, so an HTTP error
        // status reaches the outer catch as UnknownError and therefore ends in SessionExpired
        // below.
        val result: Result<TokenResult> = try {
            try {
                httpClient.post(settings.token_endpoint) {
                    headers { append(HttpHeaders.ContentType, CONTENT_TYPE) }
                    setBody(FormDataContent(Parameters.build {
                        append("grant_type", "refresh_token")
                        append("client_id", settings.client_id)
                        append("refresh_token", refreshToken)
                    }))
                }.resultsTo<TokenResult>()
            } catch (e: Throwable) {
                when(e::class.simpleName) {
                    "UnknownHostException",
                    "ConnectException",
                    "IOException",
                    "SocketTimeoutException",
                    "SocketException",
                    "SSLException",
                    "HttpRequestTimeoutException",
                    "NoRouteToHostException" -> Result.Error(CommonError.NoNetworkConnection(e))
                    else -> throw e
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(ClientError.UnknownError(throwable = e))
        }

        return when (result) {
            is Result.Success -> {
                logger.info("AuthClient: Token were refreshed successfully.")
                authStorage.accessToken = result.data.accessToken
                // The ID token is not replaced here; it keeps the value from the last code
                // exchange.
                authStorage.refreshToken = result.data.refreshToken
                Result.Success(Unit)
            }

            is Result.Error -> {
                logger.info("AuthClient: Renew token failed: ${result.error}")
                // Only a network failure comes back as an error the caller can retry; every other
                // failure throws SessionExpired.
                if (result.error !is CommonError.NoNetworkConnection) {
                    throw AuthException.SessionExpired
                }
                Result.Error(result.error)
            }
        }
    }

    /**
     * Runs on Dispatchers.Default and returns Unit. The server's answer is only logged, so a
     * failed request never undoes the local logout.
     */
    override suspend fun logout() = withContext(Dispatchers.Default) {
        logger.info("AuthClient: Logging out..")
        // Cleared before the request, so local credentials are gone even if the server is
        // unreachable.
        authStorage.clear()

        val logoutResult: Result<Unit> = try {
            try {
                try {
                    httpClient.post(settings.logout_endpoint) {
                        // client_id travels as a query parameter; the request has no body.
                        url { parameters.append("client_id", settings.client_id) }
                        headers { append(HttpHeaders.ContentType, CONTENT_TYPE) }
                    }.resultsTo<Unit>()
                } catch (e: Throwable) {
                    when(e::class.simpleName) {
                        "UnknownHostException",
                        "ConnectException",
                        "IOException",
                        "SocketTimeoutException",
                        "SocketException",
                        "SSLException",
                        "HttpRequestTimeoutException",
                        "NoRouteToHostException" -> Result.Error(CommonError.NoNetworkConnection(e))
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
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(ClientError.UnknownError(throwable = e))
        }

        logger.info("AuthClient: Logout result ${logoutResult.isSuccess}")
    }

    override fun shouldHandleCallback(url: Url): Boolean {
        // Only scheme, host, port and path are compared with redirect_uri, and the state must be
        // that of the latest authorization URL; any other query parameter is ignored.
        return url.protocolWithAuthority + url.encodedPath == settings.redirect_uri &&
                url.parameters[OAuth2Client.PARAM_AUTHORIZATION_CODE] != null && state != null && url.parameters["state"] == state
    }

    /**
     * Throws NotAuthenticated when no access token is stored or a needed refresh does not succeed.
     * refreshTokens can also throw SessionExpired itself, and that passes through unchanged.
     */
    override suspend fun getAccessToken(): JwtToken<AccessTokenPayload> {
        val accessToken = getDecodedAccessToken() ?: throw AuthException.NotAuthenticated

        return if (isExpired(accessToken)) {
            // A refresh that fails for lack of network returns an error instead of throwing, and
            // that case ends in NotAuthenticated here.
            val refreshSucceed = refreshTokens().isSuccess
            if (!refreshSucceed) {
                throw AuthException.NotAuthenticated
            }
            // Decoded again because refreshTokens has just replaced the stored access token.
            getDecodedAccessToken()!!
        } else {
            getDecodedAccessToken()!!
        }
    }
}
