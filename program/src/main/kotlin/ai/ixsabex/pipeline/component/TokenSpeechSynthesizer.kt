/*
 * Synthesizer that reads its text as a token stream and emits audio byte chunks in the given file
 * type.
 */
package ai.ixsabex.pipeline.component

import ai.ixsabex.audio.AudioFileType
import ai.ixsabex.audio.TtsRequest
import ai.ixsabex.type.Token
import reactor.core.publisher.Flux

interface TokenSpeechSynthesizer : SpeechSynthesizer {

    fun process(ttsRequest: TtsRequest, tokens: Flux<Token>, fileType: AudioFileType): Flux<ByteArray>
}
