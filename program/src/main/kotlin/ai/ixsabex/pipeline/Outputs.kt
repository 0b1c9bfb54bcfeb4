package ai.ixsabex.pipeline

import ai.ixsabex.type.Command
import ai.ixsabex.type.OutputToken

/**
 * A command of the context's turn.
 */
fun command(context: Context, name: String, params: Map<String, Any> = mapOf()) =
    Command(context.session.id, context.turn.id, name, params)

/**
 * A text piece of the context's turn, tagged with its session and turn ids like command, so it can
 * be routed to the right turn.
 */
fun outputToken(context: Context, text: String) = OutputToken(context.session.id, context.turn.id, text)

/**
 * The last output of a turn: "#exit:turn.id=…&session.id=…&user.id=…".
 */
fun outputExit(context: Context) =
    command(context, "exit", mapOf("turn.id" to context.turn.id, "session.id" to context.session.id, "user.id" to context.user.id))
