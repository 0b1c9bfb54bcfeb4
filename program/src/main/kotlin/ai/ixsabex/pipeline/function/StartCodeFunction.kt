package ai.ixsabex.pipeline.function

import ai.ixsabex.pipeline.Context

/**
 * Code an interaction unit runs when it starts, in the conversation it runs in.
 */
fun interface StartCodeFunction {
    /**
     * Has no result, so its work shows only through side effects, such as changes to the context.
     */
    fun run(context: Context)
}
