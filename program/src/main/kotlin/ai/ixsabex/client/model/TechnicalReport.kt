/*
 * Holds a device snapshot of memory and CPU use, microphone and camera permissions, video mode and
 * avatar quality level, serializable as an Entity keyed by a UUID.
 */
package ai.ixsabex.client.model

import ai.ixsabex.client.avatar.AvatarQualityLevel
import ai.ixsabex.time.currentTimeInstant
import ai.ixsabex.type.Entity
import ai.ixsabex.type.IDSerializer
import ai.ixsabex.type.newId
import ai.ixsabex.video.VideoMode
import java.util.UUID
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * When not supplied, created defaults to currentTimeInstant() and id to newId(), both evaluated
 * per construction; id is written through IDSerializer.
 */
@Serializable
data class TechnicalReport(
    val deviceId: String,
    val memoryUsageBytes: Long,
    val memoryUsagePercent: Double,
    val cpuUsagePercent: Double,
    val micPermission: Boolean,
    val cameraPermission: Boolean,
    val videoMode: VideoMode,
    val avatarQualityLevel: AvatarQualityLevel,
    val created: Instant = currentTimeInstant(),
    @Serializable(with = IDSerializer::class)
    override val id: UUID = newId()
) : Entity
