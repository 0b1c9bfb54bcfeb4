/*
 * Runs GenericOAuth2Client through an authorization-code sign-in against a local SignIn server
 * whose access tokens expire after two seconds. @BeforeAll points the shared
 * ClientDefaults.authSettings at the server's realm endpoints, and this must happen before the
 * client is built from them. The tests share the storage and the client, so the second test writes
 * its own tokens first. The browser step is a plain HTTP request that reads the redirect's
 * Location header. The server's grants, secrets and logouts lists show what the client sent.
 */
package ai.ixsabex.client.sdk

import ai.ixsabex.freePort
import ai.ixsabex.waitFor
import ai.ixsabex.client.AppPreset
import ai.ixsabex.client.Client
import ai.ixsabex.client.ClientDefaults
import ai.ixsabex.client.auth.AuthException
import ai.ixsabex.client.auth.OAuth2Client
import ai.ixsabex.client.auth.SecureAuthStorage
import ai.ixsabex.client.auth.jwt.AccessTokenPayload
import ai.ixsabex.client.auth.jwt.JwtParser
import ai.ixsabex.client.auth.oauth2.GenericOAuth2Client
import ai.ixsabex.common.configuredHttpClient
import io.ktor.http.Url
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import stubs.signin.SignIn

/**
 * Sign-in with the generic OAuth2 client, its tokens kept in the secure storage, against the
 * sign-in stand-in; access tokens there live two seconds.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class OAuth2LoginTest {

    private val signIn = SignIn(freePort(), accessSeconds = 2)
    private val storage = SecureAuthStorage()
    private lateinit var client: GenericOAuth2Client

    @BeforeAll
    fun start() {
        isolatedPreferences
        signIn.start()
        val realm = "http://127.0.0.1:${signIn.port}/realms/app/protocol/openid-connect"
        ClientDefaults.authSettings = ClientDefaults.authSettings.copy(
            client_id = "app",
            client_secret = "s3cret",
            authorization_endpoint = "$realm/auth",
            token_endpoint = "$realm/token",
            userinfo_endpoint = "$realm/userinfo",
            logout_endpoint = "$realm/logout"
        )
        Client.appConfig().preset = AppPreset.Custom
        client = GenericOAuth2Client(Client.appConfig(), storage, configuredHttpClient())
    }

    @AfterAll
    fun stop() = signIn.close()

    /**
     * The browser's part: follows the authorization URL to the redirect that carries the code.
     */
    private fun browse(url: Url): Url = Url(
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI(url.toString())).build(), HttpResponse.BodyHandlers.discarding())
            .headers().firstValue("Location").get()
    )

    @Test
    fun `sign in, refresh an expired access token, read the user and sign out`() = runBlocking {
        storage.clear()
        assertFalse(client.isLoggedIn())
        val authorization = client.getAuthorizationUrl()
        // The secret must not appear in the browser URL, yet signIn.secrets below shows it reached
        // the token endpoint.
        assertNull(authorization.parameters["client_secret"])
        val callback = browse(authorization)
        assertTrue(client.shouldHandleCallback(callback))
        // A real code with a forged state is refused, so the callback check depends on the state
        // the client issued.
        assertFalse(client.shouldHandleCallback(Url("https://vendor.example/?code=${callback.parameters["code"]}&state=forged")))
        assertTrue(client.handleCallback(callback).isSuccess)
        assertTrue(client.isLoggedIn())
        assertEquals(listOf("authorization_code"), signIn.grants.toList())
        assertEquals(listOf("s3cret"), signIn.secrets.toList())
        assertTrue(client.getDecodedIdToken() != null)
        // The same code twice: the provider refuses it, and so does the callback.
        assertTrue(client.handleCallback(callback).isError)

        assertEquals("Test User", client.getUserInfo()["name"])
        assertEquals("Test User", storage.name)

        val first = client.getDecodedAccessToken()!!
        // expiresAt is in epoch seconds, so it is multiplied by 1000 before being compared with
        // the clock; with two-second tokens the wait is about two seconds.
        waitFor { first.payload.expiresAt * 1000 <= System.currentTimeMillis() }
        val renewed = client.getAccessToken()
        // getAccessToken notices the expired token and renews it with a refresh_token grant.
        assertEquals("refresh_token", signIn.grants.last())
        assertTrue(renewed.token != first.token)

        client.logout()
        assertFalse(client.isLoggedIn())
        assertNull(storage.accessToken)
        // Logout reaches the server once, carrying the client id "app".
        assertEquals(listOf<String?>("app"), signIn.logouts.toList())
    }

    /**
     * Without an unexpired refresh token the session is over: the client is logged out (and
     * forgets everything when the token is unreadable), and a refresh fails without asking the
     * provider.
     */
    @Test
    fun `expired or missing tokens`() = runBlocking {
        // Ten seconds in the past, in the epoch seconds that JWT expiry times use.
        val past = System.currentTimeMillis() / 1000 - 10
        storage.accessToken = jwt(past)
        storage.refreshToken = jwt(past)
        val grants = signIn.grants.size
        assertFailsWith<AuthException.SessionExpired> { client.refreshTokens() }
        assertFailsWith<AuthException.SessionExpired> { client.getAccessToken() }
        // An unchanged grant count shows that the client refused to refresh without contacting the
        // provider.
        assertEquals(grants, signIn.grants.size)
        assertFalse(client.isLoggedIn())
        // An unreadable refresh token makes isLoggedIn false and also clears the stored access
        // token.
        storage.refreshToken = "not a token"
        assertFalse(client.isLoggedIn())
        assertNull(storage.accessToken)
        assertFailsWith<AuthException.NotAuthenticated> { client.getAccessToken() }

        assertEquals(past + 100, JwtParser.decodeToken<AccessTokenPayload>(jwt(past + 100))!!.payload.expiresAt)
        // The parser returns null for a string that isn't a token, rather than throwing.
        assertNull(JwtParser.decodeToken<AccessTokenPayload>("not a token"))
        // A callback with no code, or with a code but no state from this client, is not handled.
        assertFalse(client.shouldHandleCallback(Url("https://vendor.example/?state=1")))
        assertTrue(client.handleCallback(Url("https://other.example/?code=1")).isError)
    }
}
