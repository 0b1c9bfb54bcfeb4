package ai.ixsabex.asset

import com.fasterxml.jackson.annotation.JsonIgnore
import java.time.Instant

/**
 * What a role or character can do, as a flow of interaction units.
 * Jackson skips the timestamps: they come from the storage.
 */
data class SkillSet(
    override val name: String,
    val flow: Flow = Flow(),
    @JsonIgnore override var created: Instant = Instant.MIN,
    @JsonIgnore override var lastModified: Instant = Instant.now()
) : SourceAsset()
