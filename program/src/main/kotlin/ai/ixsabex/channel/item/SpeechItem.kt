/*
 * Speech output item whose hash() ignores ssml and any query string in the URL.
 */
package ai.ixsabex.channel.item

import ai.ixsabex.security.Digest
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("type")
data class SpeechItem(
    val text: String,
    val ssml: String? = null,
    val url: String = "",
    val style: String = ""
) : HashableItem() {
    /**
     * substringBefore drops the query, so "a.mp3?t=1" hashes like "a.mp3"; a URL without "?" is
     * kept whole.
     */
    override fun hash() = Digest.md5(text + style + url.substringBefore("?") + " ")
}
