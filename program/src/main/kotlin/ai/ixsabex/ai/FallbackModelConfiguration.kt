package ai.ixsabex.ai

/**
 * A chain of models asked in list order: each next one answers only when those before it fail.
 */
data class FallbackModelConfiguration(
    val configurations: List<ModelConfiguration>
): ModelConfiguration
