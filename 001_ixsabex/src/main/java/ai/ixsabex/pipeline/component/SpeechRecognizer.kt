package ai.ixsabex.pipeline.component

import ai.ixsabex.audio.SttStreamConfig
import ai.ixsabex.model.Session
import reactor.core.publisher.Flux

interface SpeechRecognizer : StreamRecognizer<SttStreamConfig> {

    companion object {

        /**
         * No-op recognizer that returns the elements untouched, for when no speech recognition is
         * configured.
         */
        val empty: SpeechRecognizer = object : SpeechRecognizer {

            override fun process(session: Session, config: SttStreamConfig, elements: Flux<Any>): Flux<Any> =
                elements
        }
    }
}
