/*
 * Base for services that react to client lifecycle events: start subscribes handleLifecycleEvent
 * to the observer inside a private scope, and stop cancels that subscription.
 */
package ai.ixsabex.client.service

import ai.ixsabex.client.ClientLifecycleEvent
import ai.ixsabex.client.ClientLifecycleObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren

abstract class ClientService {
    private val serviceScope = CoroutineScope(Job())

    open fun start() {
        ClientLifecycleObserver.subscribe(serviceScope) {
            handleLifecycleEvent(it)
        }
    }

    open fun stop() {
        // Only the children are cancelled, not the scope's Job, so the scope stays usable and
        // start can subscribe again.
        serviceScope.coroutineContext.cancelChildren()
    }

    abstract suspend fun handleLifecycleEvent(lifecycleEvent: ClientLifecycleEvent)
}
