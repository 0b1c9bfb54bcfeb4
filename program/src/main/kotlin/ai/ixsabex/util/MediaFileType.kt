package ai.ixsabex.util

/**
 * A media file format with its MIME content type.
 */
interface MediaFileType {
    val contentType: String
}
