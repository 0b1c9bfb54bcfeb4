package ai.ixsabex.pipeline.function

import ai.ixsabex.pipeline.Context

/**
 * Gives the prompt an interaction unit starts with, for the conversation it runs in.
 */
fun interface PromptFunction {
    /**
     * Derived from the context, so the same unit can start with a different prompt per
     * conversation.
     */
    fun prompt(context: Context): String
}
