package ai.ixsabex.client.auth

/**
 * A null value for either token means none is stored.
 */
interface AuthStorage {
    var refreshToken: String?
    var accessToken: String?
}
