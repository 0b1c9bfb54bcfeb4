/*
 * Lets a listener receive each ClientConnectionState update.
 */
package ai.ixsabex.client.channel

import ai.ixsabex.client.model.ClientConnectionState

interface ClientReachabilityCallback {
    fun onConnectionStateUpdate(state: ClientConnectionState)
}
