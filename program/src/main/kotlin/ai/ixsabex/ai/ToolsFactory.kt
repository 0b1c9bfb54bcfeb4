package ai.ixsabex.ai

import ai.ixsabex.pipeline.Context
import ai.ixsabex.pipeline.Input

/**
 * Factory for generating LLM model tools
 */
interface ToolsFactory<C: Context> {
    /**
     * Returns tool objects for one context and input.
     */
    fun createTools(context: C, input: Input): List<Any>
}
