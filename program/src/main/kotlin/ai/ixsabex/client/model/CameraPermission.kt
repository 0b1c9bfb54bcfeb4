/*
 * Serializable camera permission whose text is the lowercase name, e.g. Granted gives granted.
 */
package ai.ixsabex.client.model

import kotlinx.serialization.Serializable

@Serializable
enum class CameraPermission {
    Granted, Denied, Unknown;

    val text get() = name.lowercase()
}
