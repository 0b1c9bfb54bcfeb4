package ai.ixsabex.util

/**
 * Time zone of a session; `id` is its IANA name, e.g. "Europe/Prague".
 */
typealias ZoneId = kotlinx.datetime.TimeZone
