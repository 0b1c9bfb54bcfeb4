package ai.ixsabex.video

import kotlinx.serialization.Serializable

/**
 * How the avatar's video reaches the screen: streamed from the server or rendered on the device.
 */
@Serializable
enum class VideoMode { Streamed, OnDeviceRendering }
