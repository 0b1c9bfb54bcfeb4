/*
 * Runs an external Kotlin compiler command as a child process and sends its merged output, line by
 * line, to a caller callback and the logger. version and compile both go through execute, which
 * blocks until the process ends and returns its exit code. workStorage uses the given work
 * directory, or the JVM temp directory when the argument is empty.
 */
package ai.ixsabex.common.component

import ai.ixsabex.storage.FileResourceStorage
import ai.ixsabex.util.Logger
import ai.ixsabex.util.LoggerDelegate
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

class KotlinCompiler (
    private val command: String = "kotlinc",
    workDir: String = ""
) {
    val workStorage = FileResourceStorage (if (workDir.isNotEmpty()) workDir else System.getProperty("java.io.tmpdir"))
    private val logger: Logger by LoggerDelegate()

    /**
     * Stderr is merged into stdout and read to end of stream before waitFor, so the child cannot
     * stall on a full output pipe.
     */
    private fun execute(args: Array<String>, output: (message: String) -> Unit): Int {
        val pb = ProcessBuilder(command, *args).redirectErrorStream(true)
        val proc = pb.start()
        val input = BufferedReader(InputStreamReader(proc.inputStream))
        var line: String?
        input.use {
            do {
                line = input.readLine()?.also {
                    output(it)
                    logger.info(it)
                }
            } while (line != null)
        }
        return proc.waitFor()
    }

    fun version(): CharSequence {
        val builder = StringBuilder()
        execute(arrayOf("-version")) {
            builder.append(it)
        }
        return builder.trim()
    }

    fun compile(classPaths: List<String>, sourceDir: File, targetDir: File, jvmTarget: String = "17", output: (message: String) -> Unit) {
        logger.info("Compiling source from $sourceDir to $targetDir")
        val exitValue = execute(
            arrayOf(
                "-cp", classPaths.joinToString(":"),
                "-d", targetDir.absolutePath,
                "-jvm-target", jvmTarget,
                sourceDir.absolutePath
            ),
            output
        )
        // Only the exit code signals failure; the compiler's messages have already reached the
        // callback.
        if (exitValue != 0)
            throw IllegalStateException("Compilation failed")
    }
}
