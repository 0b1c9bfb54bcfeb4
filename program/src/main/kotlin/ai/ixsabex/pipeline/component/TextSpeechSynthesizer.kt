/*
 * Synthesizer that takes whole text: process turns a request into a stream of audio byte chunks in
 * the given file type.
 */
package ai.ixsabex.pipeline.component

import ai.ixsabex.audio.AudioFileType
import ai.ixsabex.audio.TtsRequest
import ai.ixsabex.util.Locale
import reactor.core.publisher.Flux

interface TextSpeechSynthesizer : SpeechSynthesizer {

    fun normalizeText(text: String, locale: Locale): String

    fun process(ttsRequest: TtsRequest, fileType: AudioFileType): Flux<ByteArray>
}
