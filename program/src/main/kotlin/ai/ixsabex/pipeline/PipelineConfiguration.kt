/*
 * Carries one pipeline session's settings: endpoint, key, device and session identity, locale,
 * time zone, speech-to-text, output and caching options. Only the first five fields lack defaults,
 * and the key is split once at construction into a setup name and an archive reference.
 */
package ai.ixsabex.pipeline

import ai.ixsabex.Defaults
import ai.ixsabex.asset.ArchiveRef
import ai.ixsabex.audio.AudioEncoding
import ai.ixsabex.audio.SttMode
import ai.ixsabex.audio.SttModel
import ai.ixsabex.text.getTranscriptSeparators
import ai.ixsabex.type.Ref
import ai.ixsabex.util.Locale
import ai.ixsabex.util.MediaFileType
import ai.ixsabex.util.ZoneId
import java.util.UUID

data class PipelineConfiguration(
    val url: String,
    val key: String,
    val deviceRef: Ref,
    val userAgent: String?,
    val sessionId: UUID,
    val acceptedLocales: List<Locale> = listOf(Defaults.locale),
    val zoneId: ZoneId = Defaults.zoneId,
    val sttMode: SttMode = SttMode.SingleUtterance,
    val sttModel: SttModel = SttModel.General,
    val sttEncoding: AudioEncoding = AudioEncoding.LINEAR16,
    val sttSampleRate: Int = Defaults.audioFormat.sampleRate,
    val outputSampleRate: Int = Defaults.audioFormat.sampleRate,
    val outputChunkSize: Int? = null,
    val outputMedia: MediaFileType? = null,
    val outputLogs: Boolean = false,
    val outputFormat: ElementFormat = ElementFormat.TEXT,
    val inputFormat: ElementFormat = ElementFormat.TEXT,
    val interimTranscripts: Boolean = false,
    val transcriptSeparators: List<String> = getTranscriptSeparators(),
    val useCaching: Boolean = true
) {
    // key has the form "<setupName>:<archive>"
    val archiveRef = ArchiveRef.from(key.substringAfter(':'))
    /**
     * Only the first colon splits, so "demo:lib:v2" gives setupName "demo" and archive "lib:v2";
     * with no colon, both parts get the whole key.
     */
    val setupName = key.substringBefore(':')
}
