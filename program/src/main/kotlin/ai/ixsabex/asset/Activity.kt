package ai.ixsabex.asset

import ai.ixsabex.type.Ref
import com.fasterxml.jackson.annotation.JsonIgnore
import java.time.Instant

/**
 * A task done with the user, in which the identities of [introductions] take part.
 * Jackson skips the timestamps: they come from the storage.
 */
data class Activity(
    override val name: String,
    val introductions: List<Introduction> = listOf(),
    @JsonIgnore override var created: Instant = Instant.MIN,
    @JsonIgnore override var lastModified: Instant = Instant.now()
) : SourceAsset()

/**
 * An identity that an activity introduces.
 */
data class Introduction(val identityRef: Ref)
