package ai.ixsabex.pipeline

import ai.ixsabex.Defaults
import ai.ixsabex.asset.ArchiveRef
import ai.ixsabex.audio.AudioEncoding
import ai.ixsabex.audio.SttMode
import ai.ixsabex.audio.SttModel
import ai.ixsabex.type.Ref
import ai.ixsabex.util.Locale
import ai.ixsabex.util.MediaFileType
import ai.ixsabex.util.ZoneId
import java.util.UUID

/**
 * Pipeline configuration
 *
 * @property url Pipeline URL
 * @property key Configuration key in the form `setupName:archiveRef`.
 * @property deviceRef Device reference
 * @property userAgent Client user agent.
 * @property sessionId Pipeline session ID
 * @property acceptedLocales Possible values for client specified locale
 * @property zoneId Time zone id
 * @property sttMode Speech recognition mode
 * @property sttModel Speech recognition model
 * @property sttEncoding Speech recognition audio encoding
 * @property sttSampleRate Speech recognition sampling rate
 * @property outputMedia Optional additional output file
 * @property outputLogs Optionally output turn logs
 * @property transcriptSeparators: Optional list of transcript separators
 * @property useOnlyBase64: Output only base64 file (no duplicate URL file)
 */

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
    val outputMedia: MediaFileType? = null,
    val outputLogs: Boolean = false,
    val transcriptSeparators: List<String> = ai.ixsabex.text.transcriptSeparators,
    val useOnlyBase64: Boolean = false
) {
    /**
     * The key is split at the first colon: "demo:foo:bar" gives setup name "demo" and archive ref
     * "foo:bar". Without a colon, substringAfter and substringBefore both return the whole key, so
     * the setup name and the archive ref are the same string.
     */
    val archiveRef: ArchiveRef = ArchiveRef.from(key.substringAfter(':'))
    /**
     * Derived from the key on every construction, so copies made with a different key get a
     * matching setup name and archive ref.
     */
    val setupName = key.substringBefore(':')
}
