package ai.ixsabex.client.speech

import kotlinx.serialization.Serializable

/**
 * Where speech is recognised while the avatar talks: on the device, or by the engine from the
 * streamed audio.
 */
@Serializable
enum class DuplexMode { OnDevice, Streamed }
