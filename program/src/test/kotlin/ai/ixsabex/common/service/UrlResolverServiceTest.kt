/*
 * Checks how UrlResolverService builds an endpoint URL from a service name, a namespace, a domain
 * and environment properties. Each resolver runs over a fresh StandardEnvironment whose first
 * property source holds the given map, so a test property outranks anything else in it. The first
 * test fixes the URL for each explicit ServiceTarget. The second checks which source wins when no
 * target is given.
 */
package ai.ixsabex.common.service

import kotlin.test.assertEquals
import org.junit.jupiter.api.Test
import org.springframework.core.env.MapPropertySource
import org.springframework.core.env.StandardEnvironment

class UrlResolverServiceTest {

    private fun resolver(namespace: String = "", domain: String = "", properties: Map<String, Any> = mapOf()) = UrlResolverService(
        StandardEnvironment().apply { propertySources.addFirst(MapPropertySource("test", properties)) }, namespace, domain
    )

    @Test
    fun `each target gives its own URL`() {
        // With namespace dev, Local gives a fixed localhost port per service and Cluster appends
        // the namespace to the prefixed name. Public gives an https host under the domain. An
        // unknown service gets port 0.
        val resolver = resolver("dev", "example.org")
        assertEquals(
            listOf("http://localhost:9210", "http://ixsabex-studio-js.dev", "https://studio-dev.example.org", "http://localhost:0"),
            listOf(
                resolver.getEndpointUrl("studio", ServiceTarget.Local),
                resolver.getEndpointUrl("studio-js", ServiceTarget.Cluster),
                resolver.getEndpointUrl("studio-js", ServiceTarget.Public),
                resolver.getEndpointUrl("unknown", ServiceTarget.Local)
            )
        )
        // The namespace default adds no suffix to the public host.
        assertEquals("https://engine.example.org", resolver("default", "example.org").getEndpointUrl("engine", ServiceTarget.Public))
        // With neither namespace nor domain, Public falls back to the local URL and Cluster leaves
        // the name without a suffix.
        assertEquals("http://localhost:9010", resolver().getEndpointUrl("engine", ServiceTarget.Public))
        assertEquals("http://ixsabex-engine", resolver().getEndpointUrl("engine", ServiceTarget.Cluster))
    }

    @Test
    fun `detect prefers the property, then the namespace, then the domain`() {
        val url = mapOf("ixsabex.engine.url" to "http://engine.test:9999")
        // The ixsabex.engine.url property wins even when a namespace and a domain are set.
        assertEquals("http://engine.test:9999", resolver("dev", "example.org", url).getEndpointUrl("engine"))
        assertEquals("http://ixsabex-engine.dev", resolver("dev", "example.org").getEndpointUrl("engine"))
        assertEquals("https://engine.example.org", resolver(domain = "example.org").getEndpointUrl("engine"))
        assertEquals("http://localhost:9010", resolver().getEndpointUrl("engine"))
    }
}
