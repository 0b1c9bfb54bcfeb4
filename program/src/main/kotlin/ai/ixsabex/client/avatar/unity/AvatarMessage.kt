/*
 * Turns raw text from the avatar side, a name followed by optional semicolon-separated key:value
 * pairs, into one of these constants with its params filled in; any text that fails to parse comes
 * back as Unknown.
 */
package ai.ixsabex.client.avatar.unity

import ai.ixsabex.client.common.LoggerV3

/**
 * Each constant is a single shared instance, so params hold those of the latest message of its
 * type.
 */
enum class AvatarMessage {
    Unknown,
    AudioStarted,
    TurnEnded,
    AudioEnded,
    SceneLoaded,
    AvatarLoaded,
    DownloadStarted,
    DownloadProgress,
    DownloadEnded,
    DownloadFailed,
    AvatarLoadStarted,
    AvatarLoadFailed,
    TechnicalReport;

    val params = mutableMapOf<String, String>()

    companion object {

        fun fromString(value: String): AvatarMessage {

            return try {
                val valueFirstPart = value.substringBefore(";")

                // valueOf matches case-sensitively, so only the first letter is raised:
                // "sceneLoaded;x:1" gives SceneLoaded with params {x=1}.
                val valueForEnum = valueFirstPart.replaceFirstChar { it.uppercase() }

                val resultMessage = AvatarMessage.valueOf(valueForEnum)
                // Cleared first so keys from the previous message of this type don't linger.
                resultMessage.params.clear()

                if (value.contains(";")) {
                    val params = value.substringAfter(";")

                    if (params.isNotEmpty()) {
                        val paramsList = params.split(";")
                        paramsList.forEach { singleParam ->
                            val singleParamSplit = singleParam.split(":")
                            // A pair without a colon throws here, and the whole message becomes
                            // Unknown.
                            resultMessage.params[singleParamSplit[0]] = singleParamSplit[1]
                        }
                    }
                }

                LoggerV3.arc("Received message => $resultMessage")
                resultMessage

            } catch (e: Exception) {
                e.printStackTrace()
                Unknown
            }

        }

    }

}
