package ai.ixsabex.model

import ai.ixsabex.type.Ref

/**
 * The device a session runs on, by its ref.
 */
data class Device(val ref: Ref)
