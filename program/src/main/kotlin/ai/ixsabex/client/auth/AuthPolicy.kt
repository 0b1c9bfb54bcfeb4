package ai.ixsabex.client.auth

/**
 * Whether the user must, may or cannot sign in.
 */
enum class AuthPolicy { Required, Optional, Disabled }
