package ai.ixsabex.asset

import com.fasterxml.jackson.annotation.JsonIgnore
import java.time.Instant

/**
 * A conversation the persona leads along the nodes of its flow.
 * Jackson skips the timestamps: they come from the storage.
 */
data class Dialogue(
    override val name: String,
    val flow: Flow = Flow(),
    @JsonIgnore override var created: Instant = Instant.MIN,
    @JsonIgnore override var lastModified: Instant = Instant.now()
) : SourceAsset()
