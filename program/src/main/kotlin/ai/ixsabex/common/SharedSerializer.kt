package ai.ixsabex.common

import kotlinx.serialization.json.Json

/**
 * JSON of the client and the engine: unknown keys are skipped, and values equal to their defaults
 * are written too.
 */
val sharedSerializer = Json {
    // Decoding does not fail on fields this side does not declare.
    ignoreUnknownKeys = true
    encodeDefaults = true
}
