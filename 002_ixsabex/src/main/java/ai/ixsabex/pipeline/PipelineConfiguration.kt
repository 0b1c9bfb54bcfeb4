/*
 * Holds settings for one pipeline session, with defaults for every field after sessionId; at
 * construction the key is parsed into a setup name and an archive reference.
 */
package ai.ixsabex.pipeline

import ai.ixsabex.Defaults
import ai.ixsabex.asset.ArchiveRef
import ai.ixsabex.audio.AudioEncoding
import ai.ixsabex.audio.SttMode
import ai.ixsabex.audio.SttModel
import ai.ixsabex.text.transcriptSeparators as defaultTranscriptSeparators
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
        val interimTranscripts: Boolean = false,
        val outputMedia: MediaFileType? = null,
        val outputLogs: Boolean = false,
        val transcriptSeparators: List<String> = defaultTranscriptSeparators,
        val useOnlyBase64: Boolean = false
) {
    /**
     * Derived in the body, so equals, hashCode and toString ignore this and setupName, while copy
     * recomputes both from key.
     */
    val archiveRef: ArchiveRef
    val setupName: String

    init {
        // The key is split at its first ':' into the setup name and the archive reference
        archiveRef = ArchiveRef.from(key.substringAfter(':'))
        // Without a ':' both parts get the whole key; "demo:a/b" gives setup "demo" and archive
        // text "a/b".
        setupName = key.substringBefore(':')
    }
}
