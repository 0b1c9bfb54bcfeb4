/*
 * Loads classes and a lazily read manifest for one archive through a given class loader. The
 * manifest comes from META-INF/Manifest.properties, preferring the copy whose URL path contains
 * the archive's path and otherwise taking whichever one the loader finds first. It fails only when
 * no such file is visible at all.
 */
package ai.ixsabex.util

import ai.ixsabex.asset.ArchiveRef
import ai.ixsabex.type.Ref
import ai.ixsabex.type.id
import java.net.URL
import java.util.Optional
import java.util.Properties

class ArchiveLoader(val archiveRef: ArchiveRef, private val classLoader: ClassLoader) : Loader {

    /**
     * Lazy, so the properties file is read once, and a missing manifest only fails on first
     * access.
     */
    override val manifest: Manifest by lazy {
        val url: Optional<URL> = classLoader.resources("META-INF/Manifest.properties").filter { it.path.contains(archiveRef.toPath()) }.findFirst()
        val input = if (url.isPresent) {
            url.get().openStream()
        } else {
            classLoader.getResourceAsStream("META-INF/Manifest.properties") ?: throw IllegalStateException("Missing manifest file in archive ${archiveRef}")
        }
        // use closes the stream once the properties are loaded, whichever branch opened it.
        val properties = Properties().apply{ input.use { load(it) } }
        // tenantId is optional and becomes null when the property is absent.
        Manifest(Ref(properties.getProperty("applicationRef")), properties.getProperty("tenantId")?.id())
    }

    override fun loadClass(name: String): Class<*> =
        classLoader.loadClass(name)

    override fun toString(): String =
        "${this::class.simpleName}(archiveRef=$archiveRef)"
}
