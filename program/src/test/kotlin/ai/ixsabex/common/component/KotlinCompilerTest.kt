/*
 * Runs a KotlinCompiler against a temporary work folder. It checks that the compiler reports a
 * version, turns a source folder into class files, and throws with the compiler's messages passed
 * to the callback when a source fails to compile.
 */
package ai.ixsabex.common.component

import java.io.File
import java.nio.file.Path
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class KotlinCompilerTest {

    /**
     * Searches each PATH entry for an executable named kotlinc.
     */
    private val kotlinc = System.getenv("PATH").orEmpty().split(File.pathSeparator).any { File(it, "kotlinc").canExecute() }

    @Test
    fun `compiles a source folder with kotlinc and fails on a broken source`(@TempDir dir: Path) {
        // Without kotlinc on the PATH, the test is skipped rather than failed.
        assumeTrue(kotlinc, "kotlinc is not on the PATH")
        val compiler = KotlinCompiler(workDir = dir.toString())
        assertTrue(compiler.version().contains("kotlinc"))

        val source = dir.resolve("src").toFile().apply { mkdirs() }
        source.resolve("Hello.kt").writeText("package hello\n\nfun hello() = \"hello\"\n")
        val target = dir.resolve("classes").toFile()
        val output = mutableListOf<String>()
        // Each line of compiler output goes to the callback. If no class file appears, the
        // assertion below prints that output.
        compiler.compile(listOf(), source, target, "1.8") { output += it }
        assertTrue(target.resolve("hello/HelloKt.class").isFile, output.joinToString("\n"))

        source.resolve("Broken.kt").writeText("fun broken(): Int = \"text\"\n")
        // A broken source makes compile() throw IllegalStateException. Its messages, including the
        // type mismatch, still reach the callback.
        assertFailsWith<IllegalStateException> { compiler.compile(listOf(), source, target, "1.8") { output += it } }
        assertTrue(output.any { "type mismatch" in it.lowercase() })
    }
}
