/*
 * Builds chat models through LLMServiceBase for each provider and checks the fallback wrappers and
 * the dummy model. A test subclass exposes the protected factory methods. Models are reused for
 * equal configurations. The fallback chat model tries models in order and, if all fail, throws the
 * last error with the earlier ones attached as suppressed. Streaming output is collected through a
 * Reactor sink by the helper at the end.
 */
package ai.ixsabex.common.service

import ai.ixsabex.ai.DummyChatModel
import ai.ixsabex.ai.DummyChatModelConfiguration
import ai.ixsabex.ai.DummyStreamingChatModel
import ai.ixsabex.ai.FallbackChatModel
import ai.ixsabex.ai.FallbackModelConfiguration
import ai.ixsabex.ai.FallbackStreamingChatModel
import ai.ixsabex.ai.LLMProperties
import ai.ixsabex.ai.ModelConfiguration
import ai.ixsabex.ai.ModelProvider
import ai.ixsabex.ai.StreamingTokenFluxSubscribeHandler
import ai.ixsabex.common.configuration.AiProperties
import ai.ixsabex.type.Token
import dev.langchain4j.data.message.ChatMessage
import dev.langchain4j.data.message.UserMessage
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
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertSame
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import reactor.core.publisher.Sinks

class LLMServiceBaseTest {

    /**
     * Each provider the tests build gets an API key here.
     */
    private val properties = AiProperties(
        openAi = AiProperties.OpenAiProperties(apiKey = "test"),
        azureOpenAi = AiProperties.AzureOpenAiProperties(apiKey = "test"),
        anthropic = AiProperties.AnthropicProperties(apiKey = "test")
    )

    /**
     * The anonymous subclass gives the tests access to the factory's getModel and
     * getStreamingModel.
     */
    private val service = object : LLMServiceBase() {
        fun model(configuration: ModelConfiguration) = getModel(configuration, properties)
        fun streamingModel(configuration: ModelConfiguration) = getStreamingModel(configuration, properties)
    }

    /**
     * Turning random options off makes the dummy always answer with OPTION 0, the answer below.
     */
    private val dummy = DummyChatModelConfiguration(returnRandomPolicyOption = false)
    private val prompt = listOf<ChatMessage>(UserMessage("Choose OPTION 1 or OPTION 2."))
    private val answer = "[Reasoning: Dummy + OPTION 0]"

    @Test
    fun `the dummy model answers through the factory and the fallback chain`() {
        val configuration = LLMProperties(provider = ModelProvider.DummyAi, dummyAi = dummy).modelConfiguration()
        assertEquals(answer, service.model(configuration).generate(prompt).content().text())

        val chain = FallbackModelConfiguration(listOf(configuration))
        assertEquals(answer, service.model(chain).generate(prompt).content().text())
        // Streaming through the chain gives the whole answer as one token.
        assertEquals(listOf(answer), stream(service.streamingModel(chain), prompt))
    }

    @Test
    fun `the provider picks the model, built once per configuration`() {
        val models = ModelProvider.entries.filter { it != ModelProvider.Triton }.associateWith {
            LLMProperties(provider = it).modelConfiguration().let { c -> service.model(c)::class to service.streamingModel(c)::class }
        }
        assertEquals(mapOf(
            ModelProvider.OpenAi to (OpenAiChatModel::class to OpenAiStreamingChatModel::class),
            ModelProvider.AzureOpenAi to (AzureOpenAiChatModel::class to AzureOpenAiStreamingChatModel::class),
            ModelProvider.Anthropic to (AnthropicChatModel::class to AnthropicStreamingChatModel::class),
            ModelProvider.OpenAiFallback to (FallbackChatModel::class to FallbackStreamingChatModel::class),
            ModelProvider.VertexAI to (VertexAiGeminiChatModel::class to VertexAiGeminiStreamingChatModel::class),
            ModelProvider.DummyAi to (DummyChatModel::class to DummyStreamingChatModel::class)
        ), models)
        assertFailsWith<NotImplementedError> { LLMProperties(provider = ModelProvider.Triton).modelConfiguration() }
        // The default configuration equals the OpenAI one, so both calls return the same cached
        // instance.
        assertSame(service.model(LLMProperties().openAi), service.model(LLMProperties().modelConfiguration()))
        // Changing only the temperature gives a different configuration and therefore a new model.
        assertTrue(service.model(LLMProperties().openAi.copy(temperature = 0.1)) !== service.model(LLMProperties().openAi))
    }

    @Test
    fun `a model that fails hands the request to the next`() {
        val failing = ChatLanguageModel { throw IllegalStateException("down") }
        val failingToo = ChatLanguageModel { throw IllegalArgumentException("down too") }
        // The first model fails and the dummy answers, so the third model is never tried.
        assertEquals(answer, FallbackChatModel(failing, DummyChatModel(dummy), failingToo).generate(prompt).content().text())
        val error = assertFailsWith<IllegalArgumentException> { FallbackChatModel(failing, failingToo).generate(prompt) }
        // When every model fails, the last error is thrown and the earlier ones are attached to it
        // as suppressed.
        assertEquals(listOf("down"), error.suppressed.map { it.message })

        // A stream that fails before giving any token is handed on to the next model.
        val failingStream = StreamingChatLanguageModel { _, handler -> handler.onError(IllegalStateException("down")) }
        assertEquals(listOf(answer), stream(FallbackStreamingChatModel(failingStream, DummyStreamingChatModel(dummy)), prompt))
        val broken = StreamingChatLanguageModel { _, handler ->
            handler.onNext("Half")
            handler.onError(IllegalStateException("cut"))
        }
        // Once a token has been sent, a later error is passed to the caller with no fallback.
        val cut = assertFailsWith<IllegalStateException> { stream(FallbackStreamingChatModel(broken, DummyStreamingChatModel(dummy)), prompt) }
        assertEquals("cut", cut.message)
    }

    @Test
    fun `the dummy answers with an option from the prompt`() {
        // A prompt without options gets the fixed text.
        assertEquals("This is a dummy model", DummyChatModel.generateSimpleResponse(listOf(UserMessage("Hello"))))
        // With the default config the option is random, so 50 calls are expected to give more than
        // one distinct answer.
        val options = (1..50).map { DummyChatModel.generateSimpleResponse(prompt) }.toSet()
        assertTrue(options.all { it in setOf(answer, "[Reasoning: Dummy + OPTION 1]", "[Reasoning: Dummy + OPTION 2]") }, "$options")
        assertTrue(options.size > 1, "$options")
        val usage = DummyChatModel(dummy).generate(listOf(UserMessage("twelve chars"))).tokenUsage()
        // Token counts are length / 3: 12 characters give 4 input tokens, and the 21-character
        // answer gives 7 output tokens.
        assertEquals(4 to "This is a dummy model".length / 3, usage.inputTokenCount() to usage.outputTokenCount())
    }

    /**
     * The tokens a streaming model gives for the messages, as the program reads them into a Flux;
     * its error is thrown.
     */
    private fun stream(model: StreamingChatLanguageModel, messages: List<ChatMessage>): List<String> {
        // The unicast sink buffers tokens until the single subscriber below reads them.
        val sink = Sinks.many().unicast().onBackpressureBuffer<Token>()
        model.generate(messages, StreamingTokenFluxSubscribeHandler(sink))
        // block() waits up to 10 seconds and rethrows an error that ended the Flux, which the
        // fallback tests rely on.
        return sink.asFlux().map { it.text }.collectList().block(Duration.ofSeconds(10))!!
    }
}
