/*
 * Kodein type token that keeps the generic type AppConfig available at runtime.
 */
package ai.ixsabex.client

import ai.ixsabex.client.common.AppConfig
import org.kodein.type.TypeReference

class AppConfigTypeReference : TypeReference<AppConfig>()
