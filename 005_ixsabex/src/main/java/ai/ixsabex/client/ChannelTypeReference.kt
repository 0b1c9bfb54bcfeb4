/*
 * Kodein type token that keeps the generic type ClientChannel available at runtime.
 */
package ai.ixsabex.client

import ai.ixsabex.client.channel.ClientChannel
import org.kodein.type.TypeReference

class ChannelTypeReference : TypeReference<ClientChannel>()
