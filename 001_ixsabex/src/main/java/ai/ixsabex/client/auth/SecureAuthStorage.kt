/*
 * Persists the access and refresh tokens in a key-value Settings store: setting null removes the
 * key, and a blank or missing stored value reads back as null.
 */
package ai.ixsabex.client.auth

import com.russhwolf.settings.Settings
import com.russhwolf.settings.get
import com.russhwolf.settings.set

class SecureAuthStorage(private val settings: Settings) : AuthStorage {

    private enum class Key {
        AccessToken,
        RefreshToken;

        /**
         * Store keys are the enum names with a lowercase first letter, so AccessToken is stored
         * under accessToken.
         */
        val key: String get() = name.replaceFirstChar { it.lowercase() }
    }

    override var accessToken: String?
        get() = settings[Key.AccessToken.key, ""].takeIf { it.isNotBlank() }
        set(value) {
            if (value != null) settings[Key.AccessToken.key] = value else settings.remove(Key.AccessToken.key)
        }

    override var refreshToken: String?
        get() = settings[Key.RefreshToken.key, ""].takeIf { it.isNotBlank() }
        set(value) {
            if (value != null) settings[Key.RefreshToken.key] = value else settings.remove(Key.RefreshToken.key)
        }
}
