/*
 * Builds langchain4j blocking and streaming chat models from provider-specific ModelConfiguration
 * objects and caches one instance per configuration. Each of the two protected methods switches on
 * the configuration subtype. It takes credentials and endpoints from AiProperties and tuning
 * values from the configuration, then stores the result in its own map so later calls reuse it.
 * Fallback configurations are built by calling the same method again for each inner configuration,
 * so the inner models enter the cache as well. The two caches are separate, so a configuration
 * used for both blocking and streaming yields two distinct model objects.
 */
package ai.ixsabex.common.service

import ai.ixsabex.ai.AnthropicChatModelConfiguration
import ai.ixsabex.ai.AzureOpenAiChatModelConfiguration
import ai.ixsabex.ai.FallbackChatModel
import ai.ixsabex.ai.FallbackModelConfiguration
import ai.ixsabex.ai.FallbackStreamingChatModel
import ai.ixsabex.ai.ModelConfiguration
import ai.ixsabex.ai.OpenAiChatModelConfiguration
import ai.ixsabex.ai.VertexAiChatModelConfiguration
import ai.ixsabex.common.configuration.AiProperties

import com.azure.ai.openai.models.ChatCompletionsResponseFormat

import dev.langchain4j.model.anthropic.AnthropicChatModel
import dev.langchain4j.model.anthropic.AnthropicStreamingChatModel
import dev.langchain4j.model.azure.AzureOpenAiChatModel
import dev.langchain4j.model.azure.AzureOpenAiStreamingChatModel
import dev.langchain4j.model.chat.ChatLanguageModel
import dev.langchain4j.model.chat.StreamingChatLanguageModel
import dev.langchain4j.model.openai.OpenAiChatModel
import dev.langchain4j.model.openai.OpenAiStreamingChatModel
import dev.langchain4j.model.vertexai.VertexAiGeminiChatModel
import dev.langchain4j.model.vertexai.VertexAiGeminiStreamingChatModel

import java.time.Duration

/**
 * Subclasses get models only through getModel and getStreamingModel. The caches belong to each
 * instance, so two subclass instances never share built models.
 */
abstract class LLMServiceBase {

    /**
     * Blocking models keyed by configuration. getOrPut stores an entry only after the builder
     * returns, so an unsupported configuration is never cached and throws again on every call.
     */
    private val chatLanguageModels = mutableMapOf<ModelConfiguration, ChatLanguageModel>()

    /**
     * Streaming counterpart of chatLanguageModels, filled only by getStreamingModel.
     */
    private val streamingChatLanguageModels = mutableMapOf<ModelConfiguration, StreamingChatLanguageModel>()

    /**
     * Returns the cached model for this configuration, or builds and stores a new one. The
     * properties are not part of the key: once a configuration is cached, later calls return that
     * same model even when they pass different AiProperties.
     */
    protected fun getModel(configuration: ModelConfiguration, properties: AiProperties) =
        chatLanguageModels.getOrPut(configuration) {
            // Dispatches on the concrete configuration subtype. Per-model timeouts are held as
            // milliseconds and turned into a Duration; for example, 30000 becomes 30 seconds.
            when (configuration) {
                is OpenAiChatModelConfiguration -> OpenAiChatModel.builder()
                    .apiKey(properties.openAi.apiKey)
                    .modelName(configuration.modelName)
                    .temperature(configuration.temperature)
                    .maxTokens(configuration.maxTokens)
                    .topP(configuration.topP)
                    .presencePenalty(configuration.presencePenalty)
                    .frequencyPenalty(configuration.frequencyPenalty)
                    .timeout(Duration.ofMillis(configuration.timeout))
                    .logRequests(configuration.logRequests)
                    .logResponses(configuration.logResponses).apply {
                        // The response format is set only when jsonOutput is true; otherwise the
                        // builder keeps its own default.
                        if (configuration.jsonOutput)
                            responseFormat(configuration.responseFormat)
                    }.build()

                is AzureOpenAiChatModelConfiguration -> AzureOpenAiChatModel.builder()
                    .apiKey(properties.azureOpenAi.apiKey)
                    .endpoint(properties.azureOpenAi.endpoint)
                    .serviceVersion(properties.azureOpenAi.serviceVersion)
                    .deploymentName(configuration.deploymentName)
                    .temperature(configuration.temperature)
                    .maxTokens(configuration.maxTokens)
                    .topP(configuration.topP)
                    .presencePenalty(configuration.presencePenalty)
                    .timeout(Duration.ofMillis(configuration.timeout))
                    .frequencyPenalty(configuration.frequencyPenalty)
                    .logRequestsAndResponses(configuration.logRequestsAndResponses).apply {
                        // Azure's builder takes the Azure SDK response format type, so the value
                        // is cast here. A value of any other type throws ClassCastException the
                        // first time this configuration is built.
                        if (configuration.jsonOutput)
                            responseFormat(configuration.responseFormat as ChatCompletionsResponseFormat)
                    }.build()

                is AnthropicChatModelConfiguration -> AnthropicChatModel.builder()
                    .apiKey(properties.anthropic.apiKey)
                    .modelName(configuration.modelName)
                    .temperature(configuration.temperature)
                    .maxTokens(configuration.maxTokens)
                    .topP(configuration.topP)
                    .topK(configuration.topK)
                    .timeout(Duration.ofMillis(configuration.timeout))
                    .logRequests(configuration.logRequests)
                    .logResponses(configuration.logResponses)
                    .build()

                is VertexAiChatModelConfiguration -> VertexAiGeminiChatModel.builder()
                    .project(properties.vertexAi.project)
                    .location(properties.vertexAi.location)
                    .modelName(configuration.modelName)
                    .maxOutputTokens(configuration.maxTokens)
                    .topP(configuration.topP.toFloat())
                    .temperature(configuration.temperature.toFloat())
                    .logRequests(configuration.logRequests)
                    .logResponses(configuration.logRequests)
                    .useGoogleSearch(configuration.useGoogleSearch)
                    .apply {
                        // For Vertex AI the same responseFormat value is passed as the response
                        // MIME type, again only when jsonOutput is true.
                        if (configuration.jsonOutput)
                            responseMimeType(configuration.responseFormat)
                    }.build()

                is FallbackModelConfiguration -> FallbackChatModel(*configuration.configurations
                    .map { getModel(it, properties) }.toTypedArray())

                else -> error("Unsupported chat language model provider: ${configuration::class.qualifiedName}")
            }
        }

    /**
     * Mirrors getModel for streaming models, using the separate streaming cache. These builders
     * set no timeout, so each provider builder's own timeout handling applies.
     */
    protected fun getStreamingModel(configuration: ModelConfiguration, properties: AiProperties) =
        streamingChatLanguageModels.getOrPut(configuration) {
            // Fallback entries call getStreamingModel for each inner configuration. The inner
            // models are therefore taken from, or added to, the streaming cache and passed in list
            // order.
            when (configuration) {
                is OpenAiChatModelConfiguration -> OpenAiStreamingChatModel.builder()
                    .apiKey(properties.openAi.apiKey)
                    .modelName(configuration.modelName)
                    .temperature(configuration.temperature)
                    .maxTokens(configuration.maxTokens)
                    .topP(configuration.topP)
                    .presencePenalty(configuration.presencePenalty)
                    .frequencyPenalty(configuration.frequencyPenalty)
                    .logRequests(configuration.logRequests)
                    .logResponses(configuration.logResponses)
                    .build()

                is AzureOpenAiChatModelConfiguration -> AzureOpenAiStreamingChatModel.builder()
                    .apiKey(properties.azureOpenAi.apiKey)
                    .endpoint(properties.azureOpenAi.endpoint)
                    .serviceVersion(properties.azureOpenAi.serviceVersion)
                    .deploymentName(configuration.deploymentName)
                    .temperature(configuration.temperature)
                    .maxTokens(configuration.maxTokens)
                    .topP(configuration.topP)
                    .presencePenalty(configuration.presencePenalty)
                    .frequencyPenalty(configuration.frequencyPenalty)
                    .logRequestsAndResponses(configuration.logRequestsAndResponses)
                    .build()

                is AnthropicChatModelConfiguration -> AnthropicStreamingChatModel.builder()
                    .apiKey(properties.anthropic.apiKey)
                    .modelName(configuration.modelName)
                    .temperature(configuration.temperature)
                    .maxTokens(configuration.maxTokens)
                    .topP(configuration.topP)
                    .topK(configuration.topK)
                    .logRequests(configuration.logRequests)
                    .logResponses(configuration.logResponses)
                    .build()

                is VertexAiChatModelConfiguration -> VertexAiGeminiStreamingChatModel.builder()
                    .project(properties.vertexAi.project)
                    .location(properties.vertexAi.location)
                    .modelName(configuration.modelName)
                    .maxOutputTokens(configuration.maxTokens)
                    .topP(configuration.topP.toFloat())
                    .temperature(configuration.temperature.toFloat())
                    .logRequests(configuration.logRequests)
                    .logResponses(configuration.logRequests)
                    .useGoogleSearch(configuration.useGoogleSearch)
                    .apply {
                        // Uses the same jsonOutput check as the blocking Vertex AI model.
                        if (configuration.jsonOutput)
                            responseMimeType(configuration.responseFormat)
                    }.build()

                is FallbackModelConfiguration -> FallbackStreamingChatModel(*configuration.configurations
                    .map { getStreamingModel(it, properties) }.toTypedArray())

                else -> error("Unsupported streaming chat language model provider: ${configuration::class.qualifiedName}")
            }
        }
}
