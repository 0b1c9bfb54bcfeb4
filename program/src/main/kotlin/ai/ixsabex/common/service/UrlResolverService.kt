/*
 * Builds the base URL of a named platform service for one of four targets: a localhost port, a
 * public HTTPS host under the configured domain, an in-cluster service host, or automatic
 * detection. Namespace and domain come from app.namespace and app.domain, and both are empty when
 * unset. Detect picks a concrete target and resolves through it once.
 */
package ai.ixsabex.common.service

import org.springframework.beans.factory.annotation.Value
import org.springframework.core.env.Environment
import org.springframework.stereotype.Service

@Service
class UrlResolverService(
    private val environment: Environment,
    @Value("\${app.namespace:}") private val namespace: String,
    @Value("\${app.domain:}") private val domain: String
) {

    private fun port(name: String) = when (name) {
        "studio-js" -> 9200
        "illusionist" -> 8080
        "engine", "core" -> 9010
        "studio" -> 9210
        "compiler" -> 9110
        "mongo" -> 9417
        "keycloak" -> 9400
        "postgres" -> 9432
        else -> 0
    }

    /**
     * Detect first honours an explicit ixsabex.<name>.url property, then prefers Cluster when a
     * namespace is set, Public when only a domain is set, else Local.
     */
    fun getEndpointUrl(name: String, target: ServiceTarget = ServiceTarget.Detect): String {
        return when (target) {
            ServiceTarget.Local -> "http://localhost:${port(name)}"
            ServiceTarget.Public -> if (domain.isBlank()) "http://localhost:${port(name)}" else {
                "https://${name.substringBeforeLast('-')}${if (namespace.isBlank() || namespace == "default") "" else "-$namespace"}.$domain"
            }
            ServiceTarget.Cluster -> "http://ixsabex-$name${if (namespace.isBlank()) "" else ".$namespace"}"
            // The recursive call always passes a concrete target, so resolution ends after one
            // extra step.
            ServiceTarget.Detect -> environment.getProperty("ixsabex.$name.url")
                ?: getEndpointUrl(name, if (namespace.isNotBlank()) {
                    ServiceTarget.Cluster
                } else if (domain.isNotBlank()) {
                    ServiceTarget.Public
                } else ServiceTarget.Local
            )
        }
    }
}
