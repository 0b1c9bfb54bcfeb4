package ai.ixsabex.common.configuration

import ai.ixsabex.ai.LLMProperties
import ai.ixsabex.ai.ModelConfiguration
import ai.ixsabex.pipeline.type.SensitiveInformation
import org.springframework.boot.context.properties.ConfigurationProperties

/**
 * Bound from configuration keys under "ixsabex.ai"; every nested group has defaults, so an
 * empty configuration still yields a complete object.
 */
@ConfigurationProperties(prefix = "ixsabex.ai")
data class AiProperties(
    val llm: LLMProperties = LLMProperties(),
    val openAi: OpenAiProperties = OpenAiProperties(),
    val azureOpenAi: AzureOpenAiProperties = AzureOpenAiProperties(),
    val anthropic: AnthropicProperties = AnthropicProperties(),
    val vertexAi: VertexAiProperties = VertexAiProperties(),
    val llmComponents: Map<String, LLMProperties> = mapOf(),
    val llmClassification: LLMClassification = LLMClassification(),
    val extraction: Extraction = Extraction(),
    val latencyMasking: LatencyMasking = LatencyMasking(),
    val sensitiveInformations: List<SensitiveInformation> = SensitiveInformation.entries.toList(),
) {

    // Per-component settings are keyed by the component's simple class name; falls back to the global llm settings.
    fun llmConfiguration(component: Any): ModelConfiguration = (llmComponents[component::class.simpleName!!] ?: llm).modelConfiguration()

    /**
     * An empty apiKey is the default here and in the other provider groups, so presence of a group
     * does not mean the provider is configured.
     */
    data class OpenAiProperties(
        val apiKey: String = "",
        val realtimeModel: String = "gpt-4o-realtime-preview-2024-10-01",
    )

    data class AzureOpenAiProperties(
        val apiKey: String = "",
        val endpoint: String = "https://llm-resource.example",
        val serviceVersion: String = "2024-05-01-preview"
    )

    data class AnthropicProperties(
        val apiKey: String = "",
    )

    data class VertexAiProperties(
        val location: String = "europe-central2",
        val project: String = "example-project",
    )

    /**
     * The timeout is a Long with no unit; 2_000 and 5_000 read as milliseconds.
     */
    data class LLMClassification(
        val timeout: Long = 2_000
    )

    data class Extraction(
        val timeout: Long = 5_000
    )

    data class LatencyMasking(
        val enabled: Boolean = true,
        val timeout: Long = 2_000,
    )
}
