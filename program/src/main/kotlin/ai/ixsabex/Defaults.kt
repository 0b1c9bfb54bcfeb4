package ai.ixsabex

import ai.ixsabex.audio.AudioFormat
import ai.ixsabex.util.Locale
import ai.ixsabex.util.ZoneId
import kotlinx.datetime.TimeZone

/**
 * Values a session falls back to when its client does not say otherwise.
 */
object Defaults {
    val locale = Locale.en_US
    /**
     * Read once, when Defaults is first used, so a later change of the system time zone is not
     * picked up.
     */
    val zoneId: ZoneId = TimeZone.currentSystemDefault()
    val audioFormat = AudioFormat()
}
