/*
 * Stream recognizer bound to speech-to-text stream settings. empty is a no-op instance that
 * returns the element stream exactly as given.
 */
package ai.ixsabex.pipeline.component

import ai.ixsabex.audio.SttStreamConfig
import ai.ixsabex.model.Session
import ai.ixsabex.type.Element
import reactor.core.publisher.Flux

fun interface SpeechRecognizer : StreamRecognizer<SttStreamConfig> {

    companion object {

        val empty: SpeechRecognizer = object : SpeechRecognizer {

            override fun process(session: Session, config: SttStreamConfig, elements: Flux<Element>): Flux<Element> =
                elements
        }
    }
}
