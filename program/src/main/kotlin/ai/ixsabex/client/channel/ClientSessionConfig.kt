/*
 * Builds the WebSocket URL, application-info URL and request headers for a session from a
 * ClientConfig and a session-id supplier. Every property is computed on each read, so changes to
 * the config, the app config or the session id show up on the next access.
 */
package ai.ixsabex.client.channel

import ai.ixsabex.Defaults
import ai.ixsabex.client.Client
import ai.ixsabex.client.ClientTarget
import ai.ixsabex.client.common.ClientConfig
import ai.ixsabex.client.speech.DuplexMode
import ai.ixsabex.runtime
import ai.ixsabex.video.VideoMode

class ClientSessionConfig(
    private val config: ClientConfig,
    private val sessionId: () -> String?
) {
    val url: String
        get() {
            var url = config.url.ensureProperUrl()
                .replace("http", "ws", ignoreCase = false)
            url += "/socket/pipeline/${config.key}"
            val sessionId = sessionId()
            // Appended only when the supplier returns an id, giving e.g.
            // ".../socket/pipeline/KEY?sessionId=abc".
            if (sessionId != null) {
                url += "?sessionId=${sessionId}"
            }
            return url
        }

    val applicationInfoUrl: String get() {
        var url = config.url.ensureProperUrl()
        url += "/api/application/${config.key}"
        return url
    }

    val headers: Map<String, String>
        get() {
            val headers = mutableMapOf<String, String>()
            headers["X-Device-Id"] = config.deviceId
            headers["X-Use-Only-Base64"] = "true"
            headers["Accept-Language"] = config.locale.language
            headers["User-Agent"] = userAgent
            headers["X-Stt-Sample-Rate"] =
                Defaults.audioFormat.sampleRate.toString()
            // Interim transcripts are requested only when duplex is enabled and its mode is
            // Streamed.
            if (isDuplexStreamed) {
                headers["X-Interim-Transcripts"] = "true"
            }
            outputMedia?.let {
                headers["X-Output-Media"] = it
            }
            return headers
        }

    private val outputMedia: String?
        get() = when (config.videoMode) {
            VideoMode.OnDeviceRendering -> "pcm"
            else -> null
        }

    private val isDuplexStreamed: Boolean
        get() =
            Client.appConfig().duplexEnabled && Client.appConfig().duplexMode == DuplexMode.Streamed


    private val userAgent: String
        get() {
            // Form is "appName/version systemName/systemVersion".
            return "${ClientTarget.currentTarget.appName}/${runtime.version} ${runtime.systemName}/${runtime.systemVersion}"
        }
}
