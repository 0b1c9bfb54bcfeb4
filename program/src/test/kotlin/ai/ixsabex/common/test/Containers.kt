/*
 * Provides shared test infrastructure: Elasticsearch, MongoDB and the engine image run on one
 * Docker network, and each is started as soon as the object initializes. The engine reaches the
 * other two through their network aliases. Property initializers run in declaration order, so the
 * engine starts after its dependencies, and the init block waits on both services last.
 */
package ai.ixsabex.common.test

import org.testcontainers.containers.GenericContainer
import org.testcontainers.containers.Network
import org.testcontainers.junit.jupiter.Container
import org.testcontainers.junit.jupiter.Testcontainers

@Testcontainers
object Containers {

    /**
     * The engine image tag comes from the CI_COMMIT_SHORT_SHA environment variable and falls back
     * to "latest" when that variable is unset.
     */
    val platformTag = System.getenv("CI_COMMIT_SHORT_SHA") ?: "latest"

    val network: Network = Network.newNetwork()

    @Container
    val elastic = GenericContainer("docker.elastic.co/elasticsearch/elasticsearch:8.11.3")
        .withEnv("ES_JAVA_OPTS", "-Xms512m -Xmx512m")
        .withEnv("discovery.type", "single-node")
        .withEnv("bootstrap.memory_lock", "true")
        .withEnv("xpack.security.enabled", "false")
        .withEnv("xpack.security.enrollment.enabled", "false")
        .withNetwork(network)
        .withNetworkAliases("elastic")
        .withExposedPorts(9200)
        .apply {
            start()
        }

    @Container
    val mongo = GenericContainer("mongo:7")
        .withNetwork(network)
        .withNetworkAliases("mongo")
        .withExposedPorts(27017)
        .apply {
            start()
        }

    /**
     * Points at MongoDB and Elasticsearch by alias on the shared network, uses dummy speech and AI
     * providers, and exposes ports 9010 and 9011.
     */
    @Container
    val engine = GenericContainer("registry.gitlab.com/promethistai/ixsabex/engine:$platformTag")
        .withEnv("SPRING_DATA_MONGODB_URI", "mongodb://mongo:27017/ixsabex-engine")
        .withEnv("IXSABEX_AUTOCONF_ENABLED", "false")
        .withEnv("IXSABEX_INDEXER_SCHEME", "http")
        .withEnv("IXSABEX_INDEXER_HOST", "elastic")
        .withEnv("IXSABEX_INDEXER_PORT", "9200")
        .withEnv("IXSABEX_PIPELINE_STT_PROVIDER", "Dummy")
        .withEnv("IXSABEX_PIPELINE_TTS_CONFIGURATIONS_EN_PROVIDER", "Dummy")
        .withEnv("IXSABEX_PIPELINE_TTS_CONFIGURATIONS_CS_PROVIDER", "Dummy")
        .withEnv("IXSABEX_PIPELINE_TTS_CONFIGURATIONS_DEFAULT_PROVIDER", "Dummy")
        .withEnv("IXSABEX_AI_LLM_PROVIDER", "DummyAi")
        .withNetwork(network)
        .dependsOn(mongo)
        .dependsOn(elastic)
        .withExposedPorts(9010, 9011)
        .apply {
            start()
        }

    /**
     * Runs only after all three containers have started, because init follows the property
     * initializers above it.
     */
    init {
        elastic.waitFor("/_cat/indices")
        engine.waitFor("/api/version")
    }
}
