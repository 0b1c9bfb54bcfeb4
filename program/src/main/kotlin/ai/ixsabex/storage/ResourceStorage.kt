package ai.ixsabex.storage

import ai.ixsabex.io.copyTo
import java.io.InputStream
import java.io.OutputStream

/**
 * A storage whose resources can be read; a missing one gives [ai.ixsabex.io.NotFoundException].
 */
interface ReadableResourceStorage {
    fun get(path: String): Resource
    fun contains(path: String): Boolean
    fun inputStream(path: String): InputStream
    fun read(path: String): ByteArray

    /**
     * The resources in the folder [path]; with [recursive], those in its subfolders too.
     */
    fun list(path: String, recursive: Boolean = false): List<Resource>
}

/**
 * A storage that resources can be written to; a resource is complete once its stream is closed.
 */
interface WritableResourceStorage {
    fun outputStream(path: String, metadata: Map<String, String>? = null): OutputStream

    /**
     * use closes the stream even if writing fails, and closing is what marks the resource
     * complete.
     */
    fun write(path: String, bytes: ByteArray, metadata: Map<String, String>? = null) =
        outputStream(path, metadata).use { it.write(bytes) }

    fun write(path: String, input: InputStream, metadata: Map<String, String>? = null) {
        // Copies until the input ends; only the output stream is closed here, never the input.
        outputStream(path, metadata).use { input.copyTo(it) }
    }
}

/**
 * A storage that resources can be deleted from.
 */
interface DeletableResourceStorage {
    fun delete(path: String): Boolean
}

/**
 * Combines reading and writing; deleting stays a separate interface.
 */
interface ResourceStorage : ReadableResourceStorage, WritableResourceStorage
