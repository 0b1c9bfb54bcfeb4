/*
 * Holds client model settings, and the shared default turns the home screen off.
 */
package ai.ixsabex.client

data class ClientModelConfig(
    val isHomeScreenEnabled: Boolean
) {
    companion object {
        private val Default = ClientModelConfig(
            isHomeScreenEnabled = false
        )

        val default get() = Default
    }
}
