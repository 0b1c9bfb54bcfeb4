package ai.ixsabex.util

import ai.ixsabex.type.Ref
import java.util.UUID

/**
 * Loads the classes of an application archive and reads its manifest.
 */
interface Loader {
    val manifest: Manifest
    fun loadClass(name: String): Class<*>
}

/**
 * What an archive's META-INF/Manifest.properties says: its application and tenant.
 */
data class Manifest(val applicationRef: Ref, val tenantId: UUID?)
