/*
 * Builds the prompt text for an activity instruction and, asynchronously, the system messages for
 * a pipeline context.
 */
package ai.ixsabex.ai

import ai.ixsabex.pipeline.Context

import dev.langchain4j.data.message.SystemMessage

import reactor.core.publisher.Mono

interface PromptFactory<C : Context> {
    fun createActivityPrompt(context: C, instruction: String): String
    fun createSystemMessages(context: C): Mono<List<SystemMessage>>
}
