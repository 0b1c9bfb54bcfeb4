/*
 * Receives text payloads and error messages, which may be null, from a socket connection.
 */
package ai.ixsabex.client.channel

interface ClientChannelSocketIOCallback {
    fun onTextReceived(payload: String)
    fun onErrorReceived(message: String?)
}
