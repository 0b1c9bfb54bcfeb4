/*
 * Contract for rewriting a piece of text for a given locale.
 */
package ai.ixsabex.pipeline.component

import ai.ixsabex.util.Locale

interface TextMasker {

    fun process(text: String, locale: Locale): String
}
