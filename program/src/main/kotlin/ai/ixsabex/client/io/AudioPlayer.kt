/*
 * Plays audio pushed in as byte blocks, with reset to start over.
 */
package ai.ixsabex.client.io

interface AudioPlayer {
    fun add(block: ByteArray)
    fun reset()
}
