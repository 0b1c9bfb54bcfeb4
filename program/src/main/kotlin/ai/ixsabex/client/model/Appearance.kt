/*
 * Serializable enum listing three appearance choices.
 */
package ai.ixsabex.client.model

import kotlinx.serialization.Serializable

@Serializable
enum class Appearance {
    /**
     * kotlinx.serialization encodes these by name, so renaming breaks stored values.
     */
    System, Light, Dark
}
