/*
 * Reports network connectivity from Konnection, either once or as a flow.
 */
package ai.ixsabex.util

import dev.tmapps.konnection.Konnection
import kotlinx.coroutines.flow.Flow

object NetworkUtil {
    fun observeHasConnection(): Flow<Boolean> = Konnection.instance.observeHasConnection()
    fun isConnected() = Konnection.instance.isConnected()
}
