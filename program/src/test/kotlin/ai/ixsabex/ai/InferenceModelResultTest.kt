/*
 * Checks that InferenceModelResult returns an output by its name: a BYTES output is parsed from
 * JSON into the requested type, whether the type is given as a reified parameter or as a KClass,
 * and an FP32 output comes back as its stored floats.
 */
package ai.ixsabex.ai

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import org.junit.jupiter.api.Test

class InferenceModelResultTest {

    data class Label(val name: String, val score: Double)

    private val result = InferenceModelResult(
        listOf(
            InferenceModelResult.OutputItem("labels", "BYTES", listOf("""{"name":"joy","score":0.75}""".toByteArray())),
            InferenceModelResult.OutputItem("classes", "FP32", listOf(0.25f, 0.75f))
        ),
        jacksonObjectMapper()
    )

    @Test
    fun `outputs are read by name, BYTES as JSON`() {
        assertEquals(listOf(Label("joy", 0.75)), result.getResult<Label>("labels"))
        assertEquals(listOf(Label("joy", 0.75)), result.getResult("labels", Label::class))
        assertEquals(listOf(0.25f, 0.75f), result.getResult<Float>("classes"))
        /**
         * "scores" is not among the two outputs, so the lookup throws instead of returning an
         * empty list.
         */
        assertFailsWith<IllegalStateException> { result.getResult<Label>("scores") }
    }
}
