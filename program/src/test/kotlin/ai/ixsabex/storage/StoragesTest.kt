/*
 * Tests three resource storages. The in-memory store limits its item count and streams an item to
 * readers while it is still being written. The zip store writes entries and inflates archives into
 * other storages. The file store works on a temporary folder. Paths are slash-separated strings,
 * and listing goes one level deep unless recursive is set. The memory helper builds small stores
 * over a no-op meter.
 */
package ai.ixsabex.storage

import ai.ixsabex.io.NotFoundException
import ai.ixsabex.telemetry.Metrics
import io.opentelemetry.api.OpenTelemetry
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class StoragesTest {

    /**
     * bufferSize 4 is smaller than most writes here. maxItemCount defaults to 10, which no test
     * reaches unless it lowers it.
     */
    private fun memory(maxItemCount: Long = 10, bufferSize: Int = 4) =
        InMemoryResourceStorage(Metrics(OpenTelemetry.noop().getMeter("test")), 1000, maxItemCount, bufferSize)

    @Test
    fun `memory storage writes, reads, lists and deletes`() {
        val storage = memory()
        storage.write("a/one.txt", "one".toByteArray(), mapOf("k" to "v"))
        storage.write("a/b/two.txt", "two".toByteArray())

        assertEquals("one", storage.read("a/one.txt").decodeToString())
        assertEquals("two", storage.inputStream("a/b/two.txt").readBytes().decodeToString())
        // Times are zeroed on both sides because they come from the clock. Path, name, size 3 and
        // the metadata must match.
        assertEquals(Resource("a/one.txt", "one.txt", 3, mapOf("k" to "v")).copy(createdTime = 0, lastModified = 0), storage.get("a/one.txt").copy(createdTime = 0, lastModified = 0))
        // Non-recursive listing of a/ leaves out a/b/two.txt.
        assertEquals(listOf("a/one.txt"), storage.list("a/").map { it.path })
        assertEquals(setOf("a/one.txt", "a/b/two.txt"), storage.list("a/", recursive = true).map { it.path }.toSet())
        assertTrue(storage.delete("a/one.txt"))
        assertFalse(storage.contains("a/one.txt"))
        // Once deleted, the path throws NotFoundException.
        assertFailsWith<NotFoundException> { storage.get("a/one.txt", 0L) }
    }

    @Test
    fun `memory storage streams to a reader while the writer is still writing`() {
        val storage = memory()
        val output = storage.outputStream("audio.pcm")
        output.write(byteArrayOf(1, 2, 3))
        val reader = CompletableFuture.supplyAsync { storage.inputStream("audio.pcm").readBytes() }
        // A whole read fails while the output stream is still open, although a streaming reader
        // can already start.
        assertFailsWith<IllegalStateException> { storage.read("audio.pcm") }
        // Gives the reader time to wait on the missing bytes before the rest arrives.
        Thread.sleep(100)
        output.write(ByteArray(10) { (it + 4).toByte() })
        output.close()

        // The reader gets bytes 1 to 13 across both writes and ends only after close.
        assertContentEquals(ByteArray(13) { (it + 1).toByte() }, reader.get())
        assertEquals(13, storage.read("audio.pcm").size)
        // Setting the read flag alone keeps the item. contains turns false only once the written
        // flag is set too.
        storage.item("audio.pcm", 0).run {
            setFlag(isRead = true)
            assertTrue(storage.contains("audio.pcm"))
            setFlag(isWritten = true)
        }
        assertFalse(storage.contains("audio.pcm"))
    }

    @Test
    fun `a reader fails instead of ending when the writer stops without completing`() {
        val storage = memory()
        storage.outputStream("slow.pcm").write(byteArrayOf(1, 2))
        val input = storage.inputStream("slow.pcm")
        assertEquals(1, input.read())
        assertEquals(2, input.read())
        // The output stream was never closed. After the written bytes, the next read throws
        // IOException rather than returning end of stream.
        assertFailsWith<IOException> { input.read() }
    }

    @Test
    fun `memory storage evicts the oldest items past its item count`() {
        val storage = memory(maxItemCount = 2)
        for (name in listOf("a", "b", "c")) {
            storage.write(name, byteArrayOf(1))
            // The pause gives each item a later time, so a is the oldest and is evicted when c
            // arrives.
            Thread.sleep(5)
        }
        assertEquals(listOf("b", "c"), storage.list("", recursive = true).map { it.path }.sorted())
    }

    /**
     * Builds an archive in memory from name and text pairs. Closing the ZipOutputStream writes the
     * central directory before the bytes are taken.
     */
    private fun zip(vararg entries: Pair<String, String>) = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            entries.forEach { (name, text) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
    }.toByteArray()

    @Test
    fun `zip storage writes entries that inflate back`() {
        val bytes = ByteArrayOutputStream()
        ZipResourceStorage(bytes).use { zip ->
            zip.write("app/a.txt", "alpha".toByteArray())
            // The second write to the same path is not kept: inflating yields one app/a.txt that
            // still holds alpha.
            zip.write("app/a.txt", "again".toByteArray())
            zip.write("app/b.txt", "beta".byteInputStream())
        }
        val target = memory()
        assertEquals(listOf("app/a.txt", "app/b.txt"), ZipResourceStorage.inflate(bytes.toByteArray().inputStream(), target))
        assertEquals("alpha", target.read("app/a.txt").decodeToString())
        assertEquals("beta", target.read("app/b.txt").decodeToString())
    }

    @Test
    fun `zip inflates every entry into each target, skipping entries outside the target`() {
        // Entries with .. or a drive-like segment, and entries outside sourcePath, are skipped.
        val input = zip("app/a.txt" to "alpha", "app/../../evil.txt" to "x", "app/c:/win.txt" to "x", "other/b.txt" to "beta")
        val first = memory()
        val second = memory()
        val extra = ByteArrayOutputStream()

        // Each kept entry goes to both storages under targetPath without its leading slash. Its
        // bytes also go to extra.
        val names = ZipResourceStorage.inflate(input.inputStream(), extra, listOf(first, second), sourcePath = "app/", targetPath = "/copy/")
        assertEquals(listOf("app/a.txt"), names)
        for (target in listOf(first, second)) {
            assertEquals(listOf("copy/app/a.txt"), target.list("", recursive = true).map { it.path })
            assertEquals("alpha", target.read("copy/app/a.txt").decodeToString())
        }
        // extra receives only the kept entry's bytes.
        assertEquals("alpha", extra.toString())
    }

    @Test
    fun `file storage lists folders, keeps times and deletes a folder whole`(@TempDir dir: Path) {
        val storage = FileResourceStorage(dir.toString())
        storage.write("asset/role/a/asset.json", "{}".toByteArray())
        storage.write("asset/role/b/asset.json", "{}".byteInputStream())

        // Listing a folder gives its subfolders by name.
        assertEquals(listOf("a", "b"), storage.list("asset/role").map { it.name })
        assertEquals(listOf("asset/role/a/asset.json", "asset/role/b/asset.json"), storage.list("asset", recursive = true).map { it.path })
        // A missing folder lists as empty rather than failing.
        assertEquals(listOf(), storage.list("asset/none"))
        // lastModified is read from the file system.
        assertEquals(dir.resolve("asset/role/a/asset.json").toFile().lastModified(), storage.get("asset/role/a/asset.json").lastModified)
        // Deleting a folder removes the files inside it.
        assertTrue(storage.delete("asset/role/a"))
        assertFalse(storage.contains("asset/role/a/asset.json"))
        assertFailsWith<NotFoundException> { storage.inputStream("asset/role/a/asset.json") }
    }
}
