/*
 * Nullable properties for session tokens and user details; clear nulls all six through their
 * setters, and each implementation decides how a null is stored.
 */
package ai.ixsabex.client.auth

interface AuthStorage {
    var refreshToken: String?
    var accessToken: String?
    var idToken: String?
    var name: String?
    var email: String?
    var avatarUrl: String?

    /**
     * Forgets the tokens and the user's details.
     */
    fun clear() {
        accessToken = null
        refreshToken = null
        idToken = null
        name = null
        email = null
        avatarUrl = null
    }
}
