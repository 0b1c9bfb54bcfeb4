/*
 * Turns action tokens in an output stream into Action elements. The companion's process looks at
 * each element: a Token starting with '#' goes to the first mapper whose name prefixes its text,
 * so mapper order matters. A non-null result from that mapper becomes the Action's text. All other
 * elements pass through unchanged.
 */
package ai.ixsabex.pipeline.component

import ai.ixsabex.type.Action
import ai.ixsabex.type.Token
import ai.ixsabex.util.Logger
import ai.ixsabex.util.LoggerDelegate
import reactor.core.publisher.Flux

interface ActionMapper<S : Any> : PipelineComponent {

    val name: String
    fun process(subject: S, parameter: String): String?

    companion object {

        private val logger by LoggerDelegate()

        // Text after the first ':' of the action token, or empty when there is none
        private fun actionParameter(token: Token): String =
            if (token.text.contains(':')) token.text.substringAfter(':').trim() else ""

        fun <S : Any> process(
            mappers: List<ActionMapper<S>>,
            subject: S,
            elements: Flux<Any>,
            defaultText: String? = null,
        ): Flux<Any> {
            return elements.mapNotNull { element ->
                if (element is Token && element.text.startsWith('#')) {
                        val mapper = mappers.firstOrNull { element.text.startsWith(it.name) }
                        if (mapper != null) {
                            logger.info("Processing action ${element.text}")
                            val parameter = actionParameter(element)
                            mapper
                                .process(subject, parameter)
                                ?.let { return@mapNotNull Action(mapper.name, parameter, it) }
                        }
                        // Reached when no mapper matched or the mapper returned null. With a
                        // defaultText, the token still becomes an Action; otherwise the token
                        // itself passes through. For example, "#wait: 3" gives name "#wait" and
                        // parameter "3".
                        if (defaultText != null) {
                            return@mapNotNull Action(element.text.substringBefore(':').trim(), actionParameter(element), defaultText)
                        }
                    }
                element
            }
        }
    }
}
