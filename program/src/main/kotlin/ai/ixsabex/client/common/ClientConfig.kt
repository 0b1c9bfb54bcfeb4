/*
 * Declares the settings a client reads: locale, time zone, server URL, key, device and persona
 * ids, video mode, avatar quality and manifest, protocol version, and log and speech switches.
 */
package ai.ixsabex.client.common

import ai.ixsabex.client.avatar.AvatarQualityLevel
import ai.ixsabex.client.model.AvatarManifest
import ai.ixsabex.util.Locale
import ai.ixsabex.util.ZoneId
import ai.ixsabex.video.VideoMode

interface ClientConfig {
    val locale: Locale
    val zoneId: ZoneId
    val url: String
    val key: String
    val deviceId: String
    /**
     * May be null.
     */
    val primaryPersonaId: String?
    var videoMode: VideoMode
    /**
     * Declared var, like videoMode and avatarManifest, so every implementation must allow it to be
     * reassigned.
     */
    var avatarQualityLevel: AvatarQualityLevel
    val protocolVersion: Int
    val sendLogs: Boolean
    val ttsEnabled: Boolean
    var avatarManifest: AvatarManifest
}
