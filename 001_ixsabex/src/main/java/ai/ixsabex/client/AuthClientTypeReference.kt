/*
 * Gives Kodein a reified type token for AuthClient bindings.
 */
package ai.ixsabex.client

import ai.ixsabex.client.auth.AuthClient
import org.kodein.type.TypeReference

class AuthClientTypeReference : TypeReference<AuthClient>()
