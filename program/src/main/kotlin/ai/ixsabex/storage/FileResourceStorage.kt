package ai.ixsabex.storage

import ai.ixsabex.io.NotFoundException
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.BasicFileAttributes

/**
 * Resources as files under [baseDir]; a path's folders are created as it is written, and
 * deleting a folder deletes all in it.
 */
class FileResourceStorage(val baseDir: String) : ResourceStorage, DeletableResourceStorage {

    private fun file(path: String) = File(baseDir, path)

    private fun existing(path: String) = file(path).takeIf { it.exists() } ?: throw NotFoundException("$path not found in $this")

    /**
     * Metadata is never kept for files, and a file always counts as completed.
     */
    private fun resource(path: String, file: File) = Resource(
        path, file.name, file.length().toInt(), mapOf(), true,
        Files.readAttributes(file.toPath(), BasicFileAttributes::class.java).creationTime().toMillis(), file.lastModified()
    )

    override fun get(path: String) = resource(path, existing(path))

    override fun contains(path: String) = file(path).exists()

    override fun inputStream(path: String) = existing(path).inputStream()

    override fun read(path: String) = existing(path).readBytes()

    override fun list(path: String, recursive: Boolean): List<Resource> {
        val dir = file(path)
        // drop(1) skips the folder itself, which walk yields first. Without recursion, subfolders
        // are listed too, and a missing folder gives an empty list.
        val files = if (recursive) dir.walk().drop(1).filter { it.isFile }.toList() else dir.listFiles()?.toList() ?: listOf()
        // Paths are made relative to baseDir with '/' separators, e.g. "a/b.txt" on any platform.
        return files.sortedBy { it.path }.map { resource(it.relativeTo(File(baseDir)).invariantSeparatorsPath, it) }
    }

    override fun outputStream(path: String, metadata: Map<String, String>?) =
        file(path).apply { parentFile.mkdirs() }.outputStream()

    /**
     * A missing path returns false rather than throwing.
     */
    override fun delete(path: String) = file(path).let { it.exists() && it.deleteRecursively() }

    override fun toString() = "file://$baseDir"
}
