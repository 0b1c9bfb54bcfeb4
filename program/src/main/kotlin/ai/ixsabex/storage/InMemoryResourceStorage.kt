/*
 * Keeps resources in a concurrent map keyed by path, where each item holds a byte array that grows
 * in bufferSize steps while a writer streams into it, and readers can stream bytes out before the
 * write is finished. Writes go through add, which records count and size histograms and then
 * evicts the items with the smallest lastModified until the count fits maxItemCount. Lookups can
 * block in waitUntil until a path appears or, if asked, until its write completes. Items also
 * leave the map when setFlag has marked them both read and written, or through clearOld once they
 * are older than ten minutes.
 */
package ai.ixsabex.storage

import ai.ixsabex.io.NotFoundException
import ai.ixsabex.telemetry.Metrics
import ai.ixsabex.time.currentTime
import ai.ixsabex.util.Logger
import ai.ixsabex.util.LoggerDelegate
import ai.ixsabex.waitUntil
import io.opentelemetry.api.metrics.LongHistogram
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.Thread.sleep
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap

/**
 * Serves both as internal input stream buffer for an outgoing resource storage
 * and cache ("best effort" optimization) if there is a core storage
 *
 * CLEANUP STRATEGY
 * Item removal is done when
 * - it is marked as read AND written
 * - reached maximum of items, removing the oldest items first
 */
class InMemoryResourceStorage(
    metrics: Metrics,
    private val defaultWaitTimeout: Long,
    private val maxItemCount: Long,
    internal val bufferSize: Int = 1024 * 1024,
) : ResourceStorage, DeletableResourceStorage {

    /**
     * These histograms get the item count and byte total after every add and every successful
     * delete.
     */
    private val totalCountMetrics: LongHistogram = metrics.createLongHistogram("totalCount")
    private val totalSizeMetrics: LongHistogram = metrics.createLongHistogram("totalSize")

    internal val logger by LoggerDelegate()
    
    private val items = ConcurrentHashMap<String, Item>()
    /**
     * Ten minutes as 600,000 ms, which clearOld adds to lastModified before comparing with
     * currentTime().
     */
    private val maxItemRetention = 10 * ChronoUnit.MINUTES.duration.toMillis()

    /**
     * Sums the array lengths, so an item still being written counts its whole allocated buffer,
     * for example 1 MiB for 10 bytes written so far.
     */
    private fun getTotalSize() = items.values.sumOf { it.data.size }

    private fun add(item: Item): Item {
        items[item.resource.path] = item
        totalCountMetrics.record(items.size.toLong())
        totalSizeMetrics.record(getTotalSize().toLong())
        // Example: with maxItemCount 2 and three items, the one with the smallest lastModified is
        // deleted, leaving two.
        synchronized(items) {
            while (items.size > maxItemCount) {
                val oldestItem = items.values.minBy { it.resource.lastModified }
                delete(oldestItem.resource.path)
            }
        }
        return item
    }

    /**
     * Returns true only when an entry was removed; a repeated delete of the same path returns
     * false and records no metrics.
     */
    override fun delete(path: String): Boolean {
        return items.remove(path)?.also {
            logger.info("Removed $path from $this")
            totalCountMetrics.record(items.size.toLong())
            totalSizeMetrics.record(getTotalSize().toLong())
        } != null
    }

    /**
     * A timeout of zero or less skips waiting and checks the map once; the final lookup throws
     * NotFoundException when the path is absent.
     */
    fun item(path: String, waitTimeout: Long, untilCompleted: Boolean = false): Item {
        if (waitTimeout > 0) {
            logger.debug("Wait for item: $path, waiting for completion: $untilCompleted")
            waitUntil(waitTimeout) { if (untilCompleted) { items[path]?.resource?.isCompleted == true } else { items.containsKey(path) } }
        }
        return items[path] ?: throw NotFoundException("$path not found")
    }

    /**
     * Returns a resource descriptor for an existing item, waiting for the default or specified timeout
     */
    fun get(path: String, waitTimeout: Long? = null) = if (path == "") Resource("", "", 0, mapOf(), true) else item(path, waitTimeout ?: defaultWaitTimeout).resource

    /**
     * Passing null selects defaultWaitTimeout; an empty path returns a zero-size placeholder
     * without any lookup.
     */
    override fun get(path: String): Resource = get(path, null)

    /**
     * Returns true if the path exists in the storage immediately without waiting, false otherwise
     */
    override fun contains(path: String) = items.containsKey(path)

    /**
     * The stream may be handed out while the writer is still adding bytes, since only presence is
     * awaited.
     */
    fun inputStream(path: String, waitTimeout: Long) = item(path, waitTimeout).inputStream

    override fun inputStream(path: String) = inputStream(path, defaultWaitTimeout)

    /**
     * Waits only for the path to exist, not for completion, so an item still being written leads
     * to IllegalStateException.
     */
    override fun read(path: String) = item(path, defaultWaitTimeout).let { item ->
        if (!item.resource.isCompleted) throw IllegalStateException("Resource $path data not completed")
        item.data
    }

    override fun write(path: String, bytes: ByteArray, metadata: Map<String, String>?) {
        // The name is the text after the last slash, so "a/b/c.txt" gives "c.txt" and a path
        // without a slash gives the whole path.
        add(Item(Resource(path, path.substringAfterLast('/'), bytes.size, metadata ?: mapOf()), bytes))
    }

    /**
     * Matching is a plain string prefix; with path "a/", the non-recursive branch keeps "a/x" but
     * drops "a/b/y".
     */
    override fun list(path: String, recursive: Boolean): List<Resource> {
        return if (recursive)
            items.entries.filter { it.key.startsWith(path) }.map { it.value.resource }
        else
            items.entries.filter { it.key.startsWith(path) && it.key.substring(path.length).indexOf('/') == -1 }.map { it.value.resource }
    }

    /**
     * Starts at size 0, not completed, with a fresh bufferSize array that the returned stream
     * fills.
     */
    override fun outputStream(path: String, metadata: Map<String, String>?) = add(Item(Resource(path, path.substringAfterLast('/'), 0, metadata ?: mapOf(), isCompleted = false))).outputStream

    /**
     * Removes entries directly from the map, so unlike delete no metrics are recorded here.
     */
    fun clearOld() {
        val oldFileCount = items.size
        items.values.filter { it.resource.lastModified + maxItemRetention < currentTime() }.forEach {
            items.remove(it.resource.path)
            logger.info("Scheduled cleanup: removed ${it.resource.path} with size of ${it.data.size}B")
        }
        if (items.size < oldFileCount) {
            logger.info("Updated memory: $this")
        }
    }

    /**
     * Example: "memory(items=3/100, bytes=2048, defaultWaitTimeout=5000)".
     */
    override fun toString() = "memory(items=${items.size}/$maxItemCount, bytes=${getTotalSize()}${if (defaultWaitTimeout > 0) ", defaultWaitTimeout=$defaultWaitTimeout" else ""})"

    /**
     * Being inner, each item uses the storage's logger, bufferSize and delete.
     */
    inner class Item(val resource: Resource, var data: ByteArray = ByteArray(bufferSize)) {

        private var isReadByClient = false
        private var isWrittenToCoreStorage = false

        /**
         * A null argument leaves that flag as it is; setFlag(isRead = true) followed by
         * setFlag(isWritten = true) deletes the item.
         */
        fun setFlag(isRead: Boolean? = null, isWritten: Boolean? = null) {
            isReadByClient = isRead ?: isReadByClient
            isWrittenToCoreStorage = isWritten ?: isWrittenToCoreStorage
            logger.debug("Flag update for item: ${resource.path}, isRead: $isReadByClient, isWritten: $isWrittenToCoreStorage")
            if (isReadByClient && isWrittenToCoreStorage) {
                delete(resource.path)
            }
        }

        val outputStream
            get() = object: OutputStream() {

                override fun write(b: Int) {
                    // The array grows as soon as it fills, so this holds during writing; with
                    // bufferSize 4, the fourth byte grows the array to 8. After close trims the
                    // array, the sizes are equal and any further bytes are dropped.
                    if (data.size > resource.size) {
                        data[resource.size++] = b.toByte()
                        if (data.size == resource.size) {
                            val grownData = ByteArray(data.size + bufferSize)
                            data.copyInto(grownData)
                            data = grownData
                        }
                    }
                }

                override fun close() {
                    // Trims the array to the bytes written, then marks the item completed and
                    // moves lastModified, which changes eviction order and clearOld age.
                    data = data.copyOf(resource.size)
                    resource.isCompleted = true
                    resource.lastModified = currentTime()
                    logger.info("Completed ${resource.path} after writing ${resource.size} byte(s)")
                }

                override fun toString() = "memory://${resource.path}"
            }

        val inputStream
            get() = object: InputStream() {

                // Each call of the getter creates a new stream, so every reader starts at index 0.
                private var index = 0

                // Returns bytes as 0..255 so a data byte of 0xFF is never confused with -1 (end of
                // stream). When the reader catches up with an unfinished writer, it polls every 10
                // ms and gives up after 500 polls (about 5 seconds) with an IOException, as the
                // resource is not complete.
                override fun read(): Int { return if (index < resource.size) {
                    data[index++].toInt() and 0xff
                } else {
                    // A completed resource whose bytes are all read reports end of stream at once.
                    if (resource.isCompleted) -1 else {
                        var polls = 0
                        while (index >= resource.size) {
                            if (resource.isCompleted) {
                                logger.info("Completed ${resource.path} after reading ${resource.size} byte(s)")
                                return -1
                            }
                            if (++polls == 500) throw IOException("${resource.path} not completed after ${resource.size} byte(s)")
                            sleep(10)
                        }
                        // Leaving the loop means the writer has added at least one byte beyond
                        // index.
                        data[index++].toInt() and 0xff
                    }
                } }

                override fun toString() = "memory://${resource.path}"
            }
    }
}
