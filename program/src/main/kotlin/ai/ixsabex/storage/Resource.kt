package ai.ixsabex.storage

import ai.ixsabex.time.currentTime

/**
 * A file or folder of a resource storage. [path] is relative to the storage, [name] its last
 * part; times are epoch milliseconds. [isCompleted] is false while it is still being written.
 */
data class Resource(
    val path: String,
    val name: String,
    var size: Int,
    val metadata: Map<String, String>,
    var isCompleted: Boolean = true,
    val createdTime: Long = currentTime(),
    var lastModified: Long = createdTime
)
