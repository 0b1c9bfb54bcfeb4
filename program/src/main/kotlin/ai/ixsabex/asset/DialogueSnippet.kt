package ai.ixsabex.asset

import com.fasterxml.jackson.annotation.JsonIgnore
import java.time.Instant

/**
 * A piece of flow that dialogues share.
 * Jackson skips the timestamps: they come from the storage.
 */
data class DialogueSnippet(
    override val name: String,
    val flow: Flow = Flow(),
    @JsonIgnore override var created: Instant = Instant.MIN,
    @JsonIgnore override var lastModified: Instant = Instant.now()
) : SourceAsset()
