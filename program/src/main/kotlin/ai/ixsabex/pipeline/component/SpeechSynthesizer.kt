/*
 * Common synthesizer traits. getName drops a trailing "Synthesizer" from the class name, so
 * "FooSynthesizer" becomes "Foo".
 */
package ai.ixsabex.pipeline.component

import ai.ixsabex.audio.AudioFileType

interface SpeechSynthesizer : PipelineComponent {

    fun getName() = this::class.simpleName!!.removeSuffix("Synthesizer")

    val blockSize: Int

    val fileTypes: List<AudioFileType>

    fun maxSampleRate(fileType: AudioFileType): Int
}
