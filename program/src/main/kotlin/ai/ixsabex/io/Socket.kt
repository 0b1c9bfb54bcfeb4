/*
 * Abstracts a socket endpoint: connect registers a Listener for lifecycle, text, byte and error
 * callbacks, and returns a Connection for sending and closing.
 */
package ai.ixsabex.io

interface Socket : AutoCloseable {

    val url: String
    val headers: Map<String, String>

    fun connect(listener: Listener): Connection

    interface Listener {

        fun onConnect()

        fun onText(text: String)

        fun onBytes(bytes: ByteArray)

        fun onError(message: String)

        fun onDisconnect()
    }

    interface Connection : AutoCloseable {

        fun send(text: String)

        fun send(bytes: ByteArray)
    }
}
