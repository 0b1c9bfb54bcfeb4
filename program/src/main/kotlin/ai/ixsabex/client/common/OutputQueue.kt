/*
 * Holds output items for a consumer that takes them one at a time with nextItem, polling every 50
 * ms while the queue is empty and not completed. Producers append with addItem and mark the end
 * with setIsCompleted.
 */
package ai.ixsabex.client.common

import ai.ixsabex.channel.item.OutputItem

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

data class OutputQueue(private val outputItems: MutableList<OutputItem>, @Volatile private var _isCompleted: Boolean) {
    val items: List<OutputItem> get() = outputItems
    val isCompleted get() = _isCompleted

    private val mutex = Mutex()

    suspend fun setIsCompleted(isComplete: Boolean) {
        mutex.withLock {
            _isCompleted = isComplete
        }
    }

    suspend fun addItem(item: OutputItem) = mutex.withLock { outputItems.add(item) }

    suspend fun nextItem(): OutputItem? {
        while (true) {
            while (!_isCompleted && outputItems.isEmpty()) {
                delay(50)
            }
            // Taken under the lock, as a clear() may have emptied the queue since the check.
            mutex.withLock { outputItems.removeFirstOrNull() }?.let { return it }
            // Reached only when the locked removal found nothing; a completed queue returns null,
            // otherwise waiting resumes.
            if (_isCompleted) return null
        }
    }

    suspend fun clear() = mutex.withLock { outputItems.clear() }

    companion object {
        val Empty = OutputQueue(mutableListOf(), false)
    }
}
