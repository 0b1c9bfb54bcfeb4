/*
 * Stores auth tokens and user profile fields in the keychain, one entry per property, and reads
 * each value back from the keychain on every access. Each getter and setter uses the key produced
 * by Key, so a property and its stored entry stay paired by name. Assigning null deletes the
 * entry. The ID token and the profile fields read back as null when the stored value is blank, but
 * the access and refresh tokens are returned as stored.
 */
package ai.ixsabex.client.auth

import ai.ixsabex.util.KeychainUtil

/**
 * KeychainUtil-backed implementation of [AuthStorage].
 */
class SecureAuthStorage : AuthStorage {

    private val keychain: KeychainUtil by lazy { KeychainUtil }

    override var accessToken: String?
        get() = keychain.getValue(Key.AccessToken.key)
        set(value) {
            // A null assignment deletes the keychain entry instead of writing a value.
            if (value != null) keychain.saveValue(Key.AccessToken.key, value)
            else keychain.removeValue(Key.AccessToken.key)
        }

    override var refreshToken: String?
        get() = keychain.getValue(Key.RefreshToken.key)
        set(value) {
            if (value != null) keychain.saveValue(Key.RefreshToken.key, value)
            else keychain.removeValue(Key.RefreshToken.key)
        }

    override var idToken: String?
        get() = keychain.getValue(Key.IdToken.key).takeIf { !it.isNullOrBlank() }
        set(value) {
            if (value != null) keychain.saveValue(Key.IdToken.key, value)
            else keychain.removeValue(Key.IdToken.key)
        }

    override var name: String?
        get() = keychain.getValue(Key.Name.key).takeIf { !it.isNullOrBlank() }
        set(value) {
            if (value != null) keychain.saveValue(Key.Name.key, value)
            else keychain.removeValue(Key.Name.key)
        }

    override var email: String?
        get() = keychain.getValue(Key.Email.key).takeIf { !it.isNullOrBlank() }
        set(value) {
            if (value != null) keychain.saveValue(Key.Email.key, value)
            else keychain.removeValue(Key.Email.key)
        }

    override var avatarUrl: String?
        get() = keychain.getValue(Key.AvatarUrl.key).takeIf { !it.isNullOrBlank() }
        set(value) {
            if (value != null) keychain.saveValue(Key.AvatarUrl.key, value)
            else keychain.removeValue(Key.AvatarUrl.key)
        }

    /**
     * Uses the default clear from AuthStorage, which this class does not override.
     */
    override fun clear() = super.clear()

    private enum class Key {
        AccessToken, RefreshToken, IdToken, Name, Email, AvatarUrl;
        // Lowercases only the first letter of the constant name, so AccessToken gives the key
        // "accessToken" and AvatarUrl gives "avatarUrl".
        val key: String get() = name.replaceFirstChar { it.lowercase() }
    }
}
