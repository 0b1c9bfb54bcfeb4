/*
 * Produces canned chat replies without calling any real model. The prompt is scanned for "OPTION
 * n" markers, and the reply names one chosen option, or is fixed text when there is none. generate
 * sleeps for the configured delay and then estimates token usage from character counts.
 * DummyStreamingChatModel reuses the companion's helper and divisor.
 */
package ai.ixsabex.ai

import dev.langchain4j.data.message.AiMessage
import dev.langchain4j.data.message.ChatMessage
import dev.langchain4j.model.chat.ChatLanguageModel
import dev.langchain4j.model.output.FinishReason
import dev.langchain4j.model.output.Response
import dev.langchain4j.model.output.TokenUsage

class DummyChatModel(val configuration: DummyChatModelConfiguration): ChatLanguageModel {

    override fun generate(messages: List<ChatMessage>): Response<AiMessage> {
        // The reply is built before the sleep, so the delay only adds latency and never changes
        // the text.
        val message = AiMessage.aiMessage(
            generateSimpleResponse(messages, configuration.returnRandomPolicyOption)
        )
        Thread.sleep(configuration.responseDelay)
        // The estimate divides the joined prompt length and the reply length by 3 using integer
        // division, so a 10-character reply counts as 3 output tokens. The ", " separators added
        // by joinToString are counted too.
        val tokenUsage = TokenUsage(
            messages.joinToString { it.text() }.length / CHARACTER_TOKEN_DIVIDER,
            message.text().length / CHARACTER_TOKEN_DIVIDER
        )
        return Response(message, tokenUsage, FinishReason.STOP)
    }

    companion object {
        // Rough number of characters counted as one token
        const val CHARACTER_TOKEN_DIVIDER = 3

        /**
         * Trace: with "OPTION 1 ... OPTION 3" in the prompt the maximum is 3, so a random option
         * in 0..3 inclusive is named, or always 0 when randomPolicyOption is false. With no marker
         * the reply is "This is a dummy model".
         */
        fun generateSimpleResponse(messages: List<ChatMessage>, randomPolicyOption: Boolean = true): String {
            val prompt = messages.joinToString { it.text() }
            println(prompt)
            val pattern = "OPTION (\\d+)".toRegex()
            val matchResults = pattern.findAll(prompt)
            // -1 is the no-option marker, and destructuring reads the single element of the
            // one-element list.
            val (option) = matchResults.mapNotNull {
                // Digit runs too large for Int become null and are skipped; if every match is
                // skipped, the maximum is null and the -1 path is taken.
                it.groupValues.getOrNull(1)?.toIntOrNull()
            }.maxOrNull().let {
                if (it != null)
                    listOf(if (randomPolicyOption) (0..it).random() else 0)
                else listOf(-1)
            }
            return if (option != -1) {
                "[Reasoning: Dummy + OPTION $option]"
            } else {
                "This is a dummy model"
            }
        }
    }
}
