package ai.ixsabex.ext

import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Input such as "#intro" or "#persona:poppy" is a command, not words of the user.
 */
fun String.isCommand() = startsWith("#")

/**
 * This is wall-clock time in the JVM's default zone, so the same instant reads differently on
 * hosts with other zone settings.
 */
fun LocalDateTime.Companion.getNow(): LocalDateTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())

/**
 * Hours and minutes, e.g. "09:05".
 */
val LocalDateTime.formatShort: String
    get() = "%02d:%02d".format(hour, minute)
