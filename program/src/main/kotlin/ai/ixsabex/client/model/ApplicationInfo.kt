package ai.ixsabex.client.model

import kotlinx.serialization.Serializable

/**
 * What the engine tells about the application of the client's key.
 */
@Serializable
data class ApplicationInfo(val name: String = "")
