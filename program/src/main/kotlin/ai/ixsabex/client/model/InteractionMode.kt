/*
 * Serializable choice between exactly two interaction modes, Voice and Text.
 */
package ai.ixsabex.client.model

import kotlinx.serialization.Serializable

@Serializable
enum class InteractionMode { Voice, Text }
