/*
 * Part of the engine stand-in: the HTTP endpoints the client SDK calls besides the turn log, and
 * the avatar manifest of the resource server.
 */
package stubs.engine

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * What the clients posted, as JSON text: session logs by session id, technical reports in order.
 */
object ClientPosts {
    val sessionLogs = ConcurrentHashMap<String, String>()
    val reports = ConcurrentLinkedQueue<String>()
}

fun Route.clientEndpoints() {
    get("/api/application/{key}") {
        call.respondText("""{"name":"${call.parameters["key"]}"}""", ContentType.Application.Json)
    }
    post("/api/log/session/{id}") {
        val id = call.parameters["id"]!!
        ClientPosts.sessionLogs[id] = call.receiveText()
        println("Session log $id: ${ClientPosts.sessionLogs[id]?.length} characters")
        call.respond(HttpStatusCode.OK)
    }
    post("/api/report") {
        ClientPosts.reports += call.receiveText().also { println("Technical report: $it") }
        call.respond(HttpStatusCode.OK)
    }
    // One avatar with one image revision and one background.
    get("/avatar/index.json") {
        call.respondText(
            """{"avatars":[{"ref":"poppy","revisions":[1]}],"backgrounds":[{"ref":"default"}]}""",
            ContentType.Application.Json
        )
    }
}
