/*
 * Packs resources into one zip stream and unpacks zip streams into writable storages. Each
 * outputStream call starts a new entry on the shared ZipOutputStream and returns a wrapper whose
 * close ends that entry, so each returned stream must be written and closed before the next path
 * is requested. The companion's inflate walks an input zip, filters and rewrites entry names,
 * rejects unsafe paths and copies each accepted file into every target.
 */
package ai.ixsabex.storage

import ai.ixsabex.io.copyTo
import ai.ixsabex.util.Logger
import ai.ixsabex.util.LoggerDelegate
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

class ZipResourceStorage(output: OutputStream) : WritableResourceStorage, Closeable {

    override fun toString() = "<zip-stream>"

    private val zip = ZipOutputStream(output)
    /**
     * Paths already started; a repeated path gets a stream that discards its bytes, and the set is
     * never cleared.
     */
    private val paths = mutableSetOf<String>()
    private val logger by LoggerDelegate()

    override fun outputStream(path: String, metadata: Map<String, String>?) =
        if (paths.contains(path)) {
            logger.warn("Duplicate entry: $path")
            nullOutputStream
        } else {
            zip.putNextEntry(ZipEntry(path))
            paths.add(path)
            // Bytes go to whatever entry is current; close ends only that entry and leaves the zip
            // open for more.
            object : OutputStream() {
                override fun write(b: Int) {
                    zip.write(b)
                }

                override fun close() {
                    zip.closeEntry()
                }
            }
        }

    /**
     * Writes the zip's closing data; ZipOutputStream also closes the underlying output stream
     * here.
     */
    override fun close() {
        zip.close()
    }

    companion object {
        // Discards writes for entries that were already added
        private val nullOutputStream = object : OutputStream() {
            override fun write(b: Int) {}
            override fun close() {}
        }

        /**
         * Returns the original names of the copied entries; directories, names outside sourcePath
         * and unsafe paths are left out.
         */
        fun inflate(
            input: InputStream,
            extraOutputStream: OutputStream? = null,
            targetStorages: List<WritableResourceStorage>,
            sourcePath: String? = null,
            targetPath: String? = null,
            logger: Logger? = null
        ) = mutableListOf<String>().also {
            ZipInputStream(input).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    if (!entry.isDirectory) {
                        if (sourcePath == null || entry.name.startsWith(sourcePath)) {
                            // Plain concatenation, so targetPath "res/" with entry "img/a.png"
                            // gives "res/img/a.png"; leading slashes are stripped so the path
                            // stays relative.
                            val path = (if (targetPath == null) entry.name else targetPath + entry.name).trimStart('/')
                            if (isOutsideBase(path)) {
                                logger?.warn("Skipping entry outside target: ${entry.name}")
                            } else {
                                // The entry is read only once and its bytes go to every target
                                // (and the extra stream) at the same time.
                                val outputs = targetStorages.map { it.outputStream(path) }
                                zip.copyTo(*(outputs + listOfNotNull(extraOutputStream)).toTypedArray())
                                outputs.forEach { it.close() }
                                it.add(entry.name)
                            }
                        }
                    }
                    zip.closeEntry()
                }
            }
        }

        fun inflate(
            input: InputStream,
            targetStorage: WritableResourceStorage,
            extraOutputStream: OutputStream? = null,
            sourcePath: String? = null,
            targetPath: String? = null,
            logger: Logger? = null
        ) = inflate(input, extraOutputStream, listOf(targetStorage), sourcePath, targetPath, logger)

        /**
         * For example "a/../b" and "C:x" are rejected; the caller already trimmed leading '/', so
         * only a leading backslash is checked.
         */
        private fun isOutsideBase(path: String): Boolean =
            path.startsWith('\\') || path.contains(':') || path.split('/', '\\').any { it == ".." }


    }
}
