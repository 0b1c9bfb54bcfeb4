/*
 * Enumerates three connection states: Connected, Disconnected and Unstable.
 */
package ai.ixsabex.client.model

enum class ClientConnectionState {
    Connected, Disconnected, Unstable
}
