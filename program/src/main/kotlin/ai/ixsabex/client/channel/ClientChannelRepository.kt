/*
 * Extension functions on ClientChannel that use its httpClient to fetch and cache application
 * info, post latency, session logs and technical reports to paths under the app config URL, and
 * refresh the avatar manifest. Network and parsing failures are caught and logged rather than
 * thrown, so callers carry on. getApplicationInfo falls back to a default ApplicationInfo.
 * Successful results are stored in two places: applicationInfo on the channel and avatarManifest
 * on the app config.
 */
package ai.ixsabex.client.channel

import ai.ixsabex.client.Client
import ai.ixsabex.client.ClientDefaults
import ai.ixsabex.client.common.LoggerV3
import ai.ixsabex.client.common.Result
import ai.ixsabex.client.model.ApplicationInfo
import ai.ixsabex.client.model.AvatarManifest
import ai.ixsabex.client.model.ClientError
import ai.ixsabex.client.model.CommonError
import ai.ixsabex.client.model.TechnicalReport

import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

internal suspend fun ClientChannel.getApplicationInfo(): ApplicationInfo {
    // A cached value skips the request. Only a successful fetch fills the cache, so after a
    // failure the next call tries again.
    this.applicationInfo?.let { appInfo ->
        return appInfo
    }

    return try {

        httpClient.request {
            url(sessionConfig.applicationInfoUrl)
            method = HttpMethod.Get
        }.body<ApplicationInfo>().also {
            applicationInfo = it
        }

    } catch (ex: Exception) {
        LoggerV3.network("Could not get application info $ex")
        // The default value is returned but never cached, so later calls still attempt the fetch.
        ApplicationInfo()
    }

}

internal suspend fun ClientChannel.sendLatency(turnId: String?) {
    // Without a turn id there is nothing to post to, so the call returns silently.
    if (turnId == null) return
    try {
        val url = "${Client.appConfig().url.ensureProperUrl()}/api/log/turn/$turnId"

        // The model is built once, so the logged payload is the same object that was sent.
        val latency = LoggerV3.buildLogTurnModel()
        httpClient.prepareRequest {
            url(url)
            headers {
                append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
            }
            setBody(latency)
            method = HttpMethod.Post
        }.execute { response: HttpResponse ->
            if (response.status != HttpStatusCode.OK) {
                // A non-OK status is logged as SendDiagnosticsFailed, and the latency is not
                // retried.
                LoggerV3.e("Could not send latency to server", CommonError.SendDiagnosticsFailed)
            } else {
                LoggerV3.d("Sent latency to server: $latency")
            }
        }
    } catch (e: Exception) {
        LoggerV3.e("Could not send latency to server", e)
    }
}

internal suspend fun ClientChannel.sendLogs(sessionId: String?, turnId: String?) {
    if (sessionId == null) return
    try {
        val url = "${Client.appConfig().url.ensureProperUrl()}/api/log/session/$sessionId"
        // Entries are read for this session and turn before the request, and they are sent as one
        // batch.
        val logEntriesBatch = LoggerV3.getSessionLogEntries(sessionId, turnId)

        httpClient.prepareRequest {
            url(url)
            headers {
                append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
            }
            setBody(logEntriesBatch)
            method = HttpMethod.Post
        }.execute { response: HttpResponse ->
            if (response.status != HttpStatusCode.OK) {
                LoggerV3.e("Could not send logs to server", CommonError.SendDiagnosticsFailed)
            } else {
                // Entries are cleared only after an OK response, so a failed post leaves them in
                // place for a later send.
                LoggerV3.clearSessionLogEntries()
            }
        }
    } catch (e: Exception) {
        LoggerV3.e("Could not send logs to server", e)
    }
}

internal suspend fun ClientChannel.sendTechnicalReport(technicalReport: TechnicalReport) {
    try {
        // Unlike the log endpoints, this path has no id in it; the report body carries everything.
        val url = "${Client.appConfig().url.ensureProperUrl()}/api/report"

        httpClient.prepareRequest {
            url(url)
            headers {
                append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
            }
            setBody(technicalReport)
            method = HttpMethod.Post
        }.execute { response: HttpResponse ->
            if (response.status != HttpStatusCode.OK) {
                LoggerV3.e("Could not send report to server", CommonError.SendDiagnosticsFailed)
            } else {
                LoggerV3.d("Technical report sent to server for turn: $technicalReport")
            }
        }
    } catch (e: Exception) {
        LoggerV3.e("Could not send report to server", e)
    }
}

internal suspend fun ClientChannel.syncAvatarManifest() {
    // The manifest comes from the resources base URL rather than the app config URL, and
    // ensureProperUrl is not applied.
    val url = "${ClientDefaults.resourcesBaseUrl}/avatar/index.json"
    val result = try {
        val response = httpClient.request {
            url(url)
            headers {
                append(HttpHeaders.Accept, ContentType.Application.Json.toString())
            }
            method = HttpMethod.Get
        }

        // Decoding happens inside the try, so malformed JSON becomes a Result.Error rather than an
        // exception.
        Result.Success(response.body<AvatarManifest>())
    } catch (ex: Exception) {
        Result.Error(ClientError.UnknownError(throwable = ex))
    }

    when (result) {
        is Result.Success -> {
            // Only a successful result replaces the manifest; on error the previously stored one
            // stays in use.
            Client.appConfig().avatarManifest = result.data
            LoggerV3.d("Avatar manifest has been updated")
        }
        is Result.Error -> LoggerV3.e("Could not load avatar manifest", Exception(result.error.throwable))
    }
}
