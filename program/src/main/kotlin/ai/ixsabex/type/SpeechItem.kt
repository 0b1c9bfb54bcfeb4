package ai.ixsabex.type

/**
 * Audio of a reply as the engine sends it after "#speech-item:"; the bytes travel as base64.
 */
class SpeechItem(val bytes: ByteArray)
