/*
 * Declares connecting with a session config, setup, disconnecting, emitting strings and
 * registering or unregistering a callback.
 */
package ai.ixsabex.client.channel

interface ClientChannelSocketIOController {
    suspend fun connect(config: ClientSessionConfig)
    fun setup()
    suspend fun disconnect()
    fun registerCallback(callback: ClientChannelSocketIOCallback)
    fun unregisterCallback()
    suspend fun emit(input: String)
}
