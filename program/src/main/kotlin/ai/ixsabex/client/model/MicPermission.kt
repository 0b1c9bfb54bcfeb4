/*
 * Serializable microphone permission state; text gives "granted", "denied" or "unknown".
 */
package ai.ixsabex.client.model

import kotlinx.serialization.Serializable

@Serializable
enum class MicPermission {
    Granted, Denied, Unknown;

    val text
        get() = name.lowercase()
}
