package ai.ixsabex.common.configuration

import org.springframework.boot.context.properties.ConfigurationProperties

/**
 * Bound from "ixsabex.indexer"; the indexer is off unless enabled is set.
 */
@ConfigurationProperties(prefix = "ixsabex.indexer")
data class IndexerProperties(
    val enabled: Boolean = false
)
