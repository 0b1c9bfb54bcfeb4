@file:JvmName("UnityAvatarEventsApiImplKt")

package ai.ixsabex.client.avatar.unity

/**
 * Returns an estimate in kilobytes of 1024 bytes, for logging only; an empty or all-padding string
 * gives 0.0.
 */
internal fun String.getSizeInKilobytesFromBase64(): Double {

    // Padding is dropped first so it does not count towards the decoded size.
    val base64Length = replace("=", "").length
    if (base64Length == 0) {
        return 0.0
    }

    // Each 4 characters represent 3 bytes
    val sizeInBytes = (base64Length * 3) / 4

    // For example 1368 characters give 1026 bytes, about 1.0 kilobytes.
    return sizeInBytes.toDouble() / 1024
}
