/*
 * Builds LangChain4j chat clients for several providers from a ModelConfiguration and keeps one
 * client per configuration, with separate caches for blocking and streaming clients. Subclasses
 * call getModel or getStreamingModel. Each method checks its own cache first and, on a miss, picks
 * a provider builder by the configuration's runtime type. Per-model settings come from the
 * configuration, while credentials, endpoints and project settings come from AiProperties.
 * Fallback configurations are built by recursing into the same method, so their child clients are
 * cached and shared like any other.
 */
package ai.ixsabex.common.service

import ai.ixsabex.ai.AnthropicChatModelConfiguration
import ai.ixsabex.ai.AzureOpenAiChatModelConfiguration
import ai.ixsabex.ai.DummyChatModel
import ai.ixsabex.ai.DummyChatModelConfiguration
import ai.ixsabex.ai.DummyStreamingChatModel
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
 * Subclasses reach the two protected factory methods. The caches live per instance, so separate
 * subclass instances never share clients.
 */
abstract class LLMServiceBase {

    /**
     * Cache keys rely on ModelConfiguration's equals and hashCode. AiProperties is not part of the
     * key, so a client stays bound to the credentials and endpoints passed on the first call for
     * that configuration, even if later calls pass different properties.
     */
    private val chatLanguageModels = mutableMapOf<ModelConfiguration, ChatLanguageModel>()
    /**
     * Kept apart from the blocking cache, so one configuration can map to both a blocking and a
     * streaming client without either replacing the other.
     */
    private val streamingChatLanguageModels = mutableMapOf<ModelConfiguration, StreamingChatLanguageModel>()

    /**
     * Returns the cached blocking client for this configuration, or builds and stores one.
     * Configuration types outside the handled cases fail with IllegalStateException.
     */
    protected fun getModel(configuration: ModelConfiguration, properties: AiProperties): ChatLanguageModel {
        // getOrPut stores a value only when the lambda returns normally. If a build throws,
        // nothing is cached and the next call with that configuration tries to build again.
        return chatLanguageModels.getOrPut(configuration) {
            when (configuration) {
                is OpenAiChatModelConfiguration -> {
                    // The timeout is read as milliseconds, so a value of 30000 gives a 30-second
                    // request timeout.
                    val builder = OpenAiChatModel.builder()
                        .apiKey(properties.openAi.apiKey)
                        .modelName(configuration.modelName)
                        .temperature(configuration.temperature)
                        .maxTokens(configuration.maxTokens)
                        .topP(configuration.topP)
                        .presencePenalty(configuration.presencePenalty)
                        .frequencyPenalty(configuration.frequencyPenalty)
                        .timeout(Duration.ofMillis(configuration.timeout))
                        .logRequests(configuration.logRequests)
                        .logResponses(configuration.logResponses)
                    // The response format is applied only when jsonOutput is set; otherwise the
                    // builder keeps its own default.
                    if (configuration.jsonOutput)
                        builder.responseFormat(configuration.responseFormat)
                    builder.build()
                }
                is AzureOpenAiChatModelConfiguration -> {
                    val builder = AzureOpenAiChatModel.builder()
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
                        .logRequestsAndResponses(configuration.logRequestsAndResponses)
                    if (configuration.jsonOutput)
                        // The cast requires responseFormat to hold an Azure
                        // ChatCompletionsResponseFormat at runtime. Any other type makes this call
                        // throw ClassCastException, and nothing is cached.
                        builder.responseFormat(configuration.responseFormat as ChatCompletionsResponseFormat)
                    builder.build()
                }
                is AnthropicChatModelConfiguration -> {
                    AnthropicChatModel.builder()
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
                }
                is VertexAiChatModelConfiguration -> {
                    // Vertex AI is reached through the project and location from properties rather
                    // than an API key. No timeout is passed to this builder.
                    val builder = VertexAiGeminiChatModel.builder()
                        .project(properties.vertexAi.project)
                        .location(properties.vertexAi.location)
                        .modelName(configuration.modelName)
                        .maxOutputTokens(configuration.maxTokens)
                        .topP(configuration.topP.toFloat())
                        .temperature(configuration.temperature.toFloat())
                        .logRequests(configuration.logRequests)
                        .logResponses(configuration.logResponses)
                        .useGoogleSearch(configuration.useGoogleSearch)
                    if (configuration.jsonOutput)
                        // For Vertex AI, the same responseFormat field is passed as the response
                        // MIME type.
                        builder.responseMimeType(configuration.responseFormat)
                    builder.build()
                }
                is FallbackModelConfiguration -> {
                    // Each child configuration resolves through getModel, so a child that is
                    // already cached is reused, and a new child is stored under its own key. The
                    // children are passed as varargs in list order.
                    FallbackChatModel(*configuration.configurations.map {
                        getModel(it, properties)
                    }.toTypedArray())
                }
                is DummyChatModelConfiguration -> {
                    // The dummy client gets the whole configuration, not individual settings.
                    DummyChatModel(configuration)
                }
                else -> throw IllegalStateException("Unsupported chat language model provider: ${configuration::class.qualifiedName}")
            }
        }
    }

    /**
     * Mirrors getModel for streaming clients and fills the streaming cache. Unlike getModel, the
     * OpenAI, Azure OpenAI and Anthropic builders here receive no timeout, and only the Vertex AI
     * case applies jsonOutput.
     */
    protected fun getStreamingModel(configuration: ModelConfiguration, properties: AiProperties): StreamingChatLanguageModel {
        // The same getOrPut behaviour applies here: a build that throws leaves no entry in the
        // streaming cache.
        return streamingChatLanguageModels.getOrPut(configuration) {
            when (configuration) {
                is OpenAiChatModelConfiguration -> {
                    OpenAiStreamingChatModel.builder()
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
                }
                is AzureOpenAiChatModelConfiguration -> {
                    AzureOpenAiStreamingChatModel.builder()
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
                }
                is AnthropicChatModelConfiguration -> {
                    AnthropicStreamingChatModel.builder()
                        .apiKey(properties.anthropic.apiKey)
                        .modelName(configuration.modelName)
                        .temperature(configuration.temperature)
                        .maxTokens(configuration.maxTokens)
                        .topP(configuration.topP)
                        .topK(configuration.topK)
                        .logRequests(configuration.logRequests)
                        .logResponses(configuration.logResponses)
                        .build()
                }
                is VertexAiChatModelConfiguration -> {
                    val builder = VertexAiGeminiStreamingChatModel.builder()
                        .project(properties.vertexAi.project)
                        .location(properties.vertexAi.location)
                        .modelName(configuration.modelName)
                        .maxOutputTokens(configuration.maxTokens)
                        .topP(configuration.topP.toFloat())
                        .temperature(configuration.temperature.toFloat())
                        .logRequests(configuration.logRequests)
                        .logResponses(configuration.logResponses)
                        .useGoogleSearch(configuration.useGoogleSearch)
                    if (configuration.jsonOutput)
                        builder.responseMimeType(configuration.responseFormat)
                    builder.build()
                }
                is FallbackModelConfiguration -> {
                    // Children come from getStreamingModel, so a fallback streaming client is made
                    // only of cached streaming children in list order, never of blocking clients.
                    FallbackStreamingChatModel(*configuration.configurations.map {
                        getStreamingModel(it, properties)
                    }.toTypedArray())
                }
                is DummyChatModelConfiguration -> {
                    DummyStreamingChatModel(configuration)
                }
                else -> throw IllegalStateException("Unsupported streaming chat language model provider: ${configuration::class.qualifiedName}")
            }
        }
    }
}
