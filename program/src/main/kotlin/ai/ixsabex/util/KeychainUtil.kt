/*
 * Stores strings in the app configuration's settings, loaded lazily on first use; a missing key
 * and a stored empty string both read back as null.
 */
package ai.ixsabex.util

import ai.ixsabex.client.Client
import com.russhwolf.settings.Settings

object KeychainUtil {
    private val settings: Settings by lazy {
        Client.appConfig().settings
    }
    fun saveValue(key: String, value: String): Boolean {
        settings.putString(key, value)
        return true
    }

    fun getValue(key: String) : String?{
        return settings.getString(key, "").ifEmpty { null }
    }

    fun removeValue(key: String) {
        settings.remove(key)
    }
}
