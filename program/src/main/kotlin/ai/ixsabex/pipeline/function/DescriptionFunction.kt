package ai.ixsabex.pipeline.function

import ai.ixsabex.pipeline.Context

/**
 * Gives the text of a description for the conversation it is used in.
 */
fun interface DescriptionFunction {
    /**
     * Takes the context, so one description can read differently in each conversation.
     */
    fun describe(context: Context): String
}
