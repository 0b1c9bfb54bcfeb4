/*
 * Stand-in for the sign-in provider (an OpenID Connect server with realms), which is not part of
 * this program. It signs every user in at once as one test user and issues unsigned JWTs.
 */
package stubs.signin

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.cio.CIO
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveParameters
import io.ktor.server.response.respond
import io.ktor.server.response.respondRedirect
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Serves `auth`, `token` (authorization code and refresh token), `userinfo` and `logout` under
 * `/realms/{realm}/protocol/openid-connect/` on 127.0.0.1:[port]. Access tokens live
 * [accessSeconds], refresh tokens [refreshSeconds].
 */
class SignIn(
    val port: Int = 9012,
    private val accessSeconds: Long = 300,
    private val refreshSeconds: Long = 3600
) : AutoCloseable {

    /** The grant of each token request, e.g. "authorization_code", "refresh_token". */
    val grants = ConcurrentLinkedQueue<String>()

    /** The client secret of each token request that sent one. */
    val secrets = ConcurrentLinkedQueue<String>()

    /** The client id of each logout. */
    val logouts = ConcurrentLinkedQueue<String?>()

    private val codes = ConcurrentHashMap<String, Pair<String, String?>>()
    private val tokens = ConcurrentHashMap<String, Long>()
    private lateinit var http: ApplicationEngine

    fun start(): SignIn {
        http = embeddedServer(CIO, port = port, host = HOST) {
            routing {
                route("/realms/{realm}/protocol/openid-connect") {
                    // No login page: the code goes straight back to the redirect URI, with the
                    // request's state.
                    get("auth") {
                        val redirect = call.parameters["redirect_uri"]
                        // Unlike a real sign-in provider, there is no login page and no check of
                        // client_id or redirect_uri against registered clients.
                        if (call.parameters["response_type"] != "code" || redirect == null) {
                            call.respond(HttpStatusCode.BadRequest)
                        } else {
                            val code = UUID.randomUUID().toString()
                            codes[code] = redirect to call.parameters["client_id"]
                            call.respondRedirect(URLBuilder(redirect).apply {
                                parameters.append("code", code)
                                call.parameters["state"]?.let { parameters.append("state", it) }
                            }.buildString())
                        }
                    }
                    post("token") {
                        val form = call.receiveParameters()
                        val grant = form["grant_type"].also { grants += it.toString() }
                        // The secret is only recorded: a wrong or missing one is not refused, as a
                        // real provider would refuse it for a confidential client.
                        form["client_secret"]?.let { secrets += it }
                        val valid = when (grant) {
                            // A code is taken once, by the client it was issued to.
                            "authorization_code" -> codes.remove(form["code"].orEmpty()) == form["redirect_uri"] to form["client_id"]
                            "refresh_token" -> isValid(form["refresh_token"])
                            else -> false
                        }
                        if (valid) {
                            call.respondText(
                                """{"access_token":"${token("Bearer", accessSeconds)}",""" +
                                    """"refresh_token":"${token("Refresh", refreshSeconds)}",""" +
                                    """"id_token":"${token("ID", accessSeconds)}","token_type":"Bearer","expires_in":$accessSeconds}""",
                                ContentType.Application.Json
                            )
                        } else {
                            call.respondText("""{"error":"invalid_grant"}""", ContentType.Application.Json, HttpStatusCode.BadRequest)
                        }
                    }
                    get("userinfo") { userInfo(call) }
                    post("userinfo") { userInfo(call) }
                    post("logout") {
                        // Logout drops no token, so tokens issued before it still pass userinfo
                        // and refresh here.
                        logouts += call.request.queryParameters["client_id"] ?: call.receiveParameters()["client_id"]
                        call.respond(HttpStatusCode.NoContent)
                    }
                }
            }
        }.start(wait = false)
        println("Sign-in stand-in: http://$HOST:$port/realms/{realm}/protocol/openid-connect/")
        return this
    }

    private suspend fun userInfo(call: ApplicationCall) {
        if (isValid(call.request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer "))) {
            call.respondText("""{"sub":"$USER","name":"Test User","email":"test.user@example.com"}""", ContentType.Application.Json)
        } else {
            call.respond(HttpStatusCode.Unauthorized)
        }
    }

    private fun isValid(token: String?) = tokens[token]?.let { it > System.currentTimeMillis() / 1000 } == true

    /**
     * An unsigned JWT ("alg": "none") for the test user, expiring after [seconds].
     */
    private fun token(type: String, seconds: Long): String {
        val exp = System.currentTimeMillis() / 1000 + seconds
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray())
        val payload = encoder.encodeToString(
            """{"jti":"${UUID.randomUUID()}","typ":"$type","sub":"$USER","exp":$exp,"name":"Test User","email":"test.user@example.com"}""".toByteArray()
        )
        return "$header.$payload.".also { tokens[it] = exp }
    }

    override fun close() = http.stop(100, 1000)

    companion object {
        const val HOST = "127.0.0.1"
        const val USER = "test-user"
    }
}

fun main() {
    SignIn(System.getProperty("signin.port", "9012").toInt()).start()
    Thread.currentThread().join()
}
