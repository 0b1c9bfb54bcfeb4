/*
 * Builds two exploded archives in a temporary directory, each with a META-INF/Manifest.properties.
 * It then checks which manifest an ArchiveLoader reads through a class loader over them.
 */
package ai.ixsabex.util

import ai.ixsabex.asset.ArchiveRef
import ai.ixsabex.type.Ref
import java.net.URLClassLoader
import java.nio.file.Path
import java.util.UUID
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ArchiveLoaderTest {

    @Test
    fun `reads the manifest of its own archive on the class path and loads its classes`(@TempDir dir: Path) {
        val tenantId = UUID.randomUUID()
        // Only the second archive names a tenantId, so the expected Manifest of the first has null
        // there.
        val urls = listOf("ixsabex-first-1.0" to "applicationRef=first", "ixsabex-second-2.0" to "applicationRef=second\ntenantId=$tenantId").map { (name, text) ->
            dir.resolve("$name/META-INF").toFile().apply { mkdirs() }.resolve("Manifest.properties").writeText(text)
            dir.resolve(name).toUri().toURL()
        }
        val classLoader = URLClassLoader(urls.toTypedArray(), javaClass.classLoader)

        val loader = ArchiveLoader(ArchiveRef.from("ixsabex-second-2.0"), classLoader)
        assertEquals(Manifest(Ref("second"), tenantId), loader.manifest)
        assertEquals(Ref::class.java, loader.loadClass("ai.ixsabex.type.Ref"))
        // An archive name not on the class path falls back to the manifest of the first archive,
        // which is the first URL in the loader's search order.
        assertEquals(Manifest(Ref("first"), null), ArchiveLoader(ArchiveRef.from("ixsabex-other"), classLoader).manifest)
        // With no URLs and no parent loader, no manifest can be found, and reading it throws
        // IllegalStateException.
        assertFailsWith<IllegalStateException> { ArchiveLoader(ArchiveRef.from("ixsabex-other"), URLClassLoader(arrayOf(), null)).manifest }
    }
}
