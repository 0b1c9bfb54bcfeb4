/*
 * Gives Kodein a second type token for AuthClient bindings.
 */
package ai.ixsabex.client

import ai.ixsabex.client.auth.AuthClient
import org.kodein.type.TypeReference

class ChannelAuthClientTypeReference : TypeReference<AuthClient>()
