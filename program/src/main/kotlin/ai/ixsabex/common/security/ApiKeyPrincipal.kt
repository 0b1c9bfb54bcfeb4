/*
 * Exposes an API key's name as a java.security.Principal name.
 */
package ai.ixsabex.common.security

import java.security.Principal

class ApiKeyPrincipal(private val keyName: String) : Principal {
    override fun getName() = keyName
}
