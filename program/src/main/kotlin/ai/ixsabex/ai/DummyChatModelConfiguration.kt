/*
 * Settings for both dummy models: name, random option choice, delay in milliseconds.
 */
package ai.ixsabex.ai

data class DummyChatModelConfiguration(
    val modelName: String = "dummy-chat-model",
    val returnRandomPolicyOption: Boolean = true,
    val responseDelay: Long = 0L
): ModelConfiguration
