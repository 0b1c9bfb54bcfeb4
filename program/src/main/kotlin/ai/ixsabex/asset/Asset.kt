/*
 * Declares the shared contract for named, referenced assets with mutable timestamps.
 */
package ai.ixsabex.asset

import ai.ixsabex.type.R
import ai.ixsabex.type.Ref
import ai.ixsabex.type.WithCreated
import ai.ixsabex.type.WithLastModified
import ai.ixsabex.type.dirName
import java.time.Instant

interface Asset: R, WithCreated, WithLastModified {
    var ref: Ref
    val name: String
    override var created: Instant
    override var lastModified: Instant
    fun path() = "${this::class.dirName}/$ref"
    /**
     * A ref starting with an underscore, such as "_tmp", counts as volatile.
     */
    fun isVolatile() = ref.value.startsWith('_')
}
