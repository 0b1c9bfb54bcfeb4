package ai.ixsabex.asset

import com.fasterxml.jackson.annotation.JsonIgnore
import java.time.Instant

/**
 * A file kept as a binary beside its asset.json, e.g. `file.png`.
 * Jackson skips the timestamps: they come from the storage.
 */
data class File(
    override val name: String,
    @JsonIgnore override var created: Instant = Instant.MIN,
    @JsonIgnore override var lastModified: Instant = Instant.now()
) : SourceAsset()
