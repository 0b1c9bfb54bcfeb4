/*
 * Keeps the client's current persona and video opacity in state flows, and exposes read-only views
 * for observers to collect. Persona writes are serialized through a mutex, and the animated update
 * simply delegates to the plain one. Opacity changes are emitted directly, outside the lock.
 */
package ai.ixsabex.client

import ai.ixsabex.client.model.Persona

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CoroutinesFlowClientModel : ClientModel {

    private val _persona = MutableStateFlow(Persona())
    val persona: StateFlow<Persona> = _persona.asStateFlow()

    private val _videoOpacity = MutableStateFlow(1.0)
    val videoOpacity: StateFlow<Double> = _videoOpacity.asStateFlow()
    override suspend fun updatePersona(persona: Persona) {
        mutex.withLock {
            _persona.update { persona }
        }
    }

    /**
     * Guards only persona writes. It is declared below updatePersona, but it is still set up
     * during construction, before any call can reach it.
     */
    private val mutex = Mutex()

    override suspend fun updatePersonaWithAnimation(persona: Persona) {
        updatePersona(persona)
    }

    override suspend fun getCurrentPersona(): Persona {
        return persona.value
    }

    override suspend fun updateVideoOpacity(opacity: Double) {
        _videoOpacity.emit(opacity)
    }
}
