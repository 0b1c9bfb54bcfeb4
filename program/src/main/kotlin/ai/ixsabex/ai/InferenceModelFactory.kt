/*
 * Creates single-output inference models by name, and multi-output models, with default input and
 * output tensor names.
 */
package ai.ixsabex.ai

import kotlin.reflect.KClass

interface InferenceModelFactory {
    fun <I, R : Any> createModel(name: String, inputName: String = "input", outputName: String = "classes", outputClass: KClass<R>? = null): InferenceModel<I, R>
    fun createMultiModel(name: String): InferenceMultiModel
}
