package ai.ixsabex.common.dto

/**
 * The configuration properties of a running service, each with the source it comes from.
 */
data class ConfigurationInfo(val properties: List<ConfigurationProperty>) {

    /**
     * Network sources carry the service name; File and Classpath come from config resources.
     */
    enum class SourceType { Network, File, Classpath }

    data class ConfigurationProperty(
        val key: String,
        val value: String,
        val type: SourceType,
        val source: String
    )
}
