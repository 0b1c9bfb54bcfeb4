/*
 * Audio formats, each paired with the content type it reports through MediaFileType.
 */
package ai.ixsabex.audio

import ai.ixsabex.util.MediaFileType

enum class AudioFileType(override val contentType: String) : MediaFileType {
    pcm("audio/pcm"),
    mp3("audio/mpeg"),
    wav("audio/wav"),
    ogg("audio/ogg"),
    /**
     * alaw and mulaw share audio/basic, so contentType alone cannot tell them apart.
     */
    alaw("audio/basic"),
    mulaw("audio/basic")
}
