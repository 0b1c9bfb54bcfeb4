package ai.ixsabex.client.service

import ai.ixsabex.client.ClientLifecycleEvent
import ai.ixsabex.client.channel.ClientChannel
import ai.ixsabex.client.channel.syncAvatarManifest

/**
 * Requests an avatar manifest sync over the client channel each time the client start event
 * arrives.
 */
class SyncAvatarManifestService(private val channel: ClientChannel) : ClientService() {
    override suspend fun handleLifecycleEvent(lifecycleEvent: ClientLifecycleEvent) {
        when (lifecycleEvent) {
            ClientLifecycleEvent.OnStart -> {
                channel.syncAvatarManifest()
            }
            else -> Unit
        }
    }
}
