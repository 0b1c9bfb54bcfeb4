package ai.ixsabex.audio

/**
 * Each constant carries the exact model identifier string sent to the speech service, so the
 * Kotlin name may differ from it, as General maps to "default"; renaming a constant is safe, but
 * editing its string changes which model is requested.
 */
enum class SttModel(val googleName: String) {

    General("default"),  //	Optimized for intermediate, conversational phrases
    PhoneCall("phone_call"),  //	Optimized for voice calls, such as support from a call center.
    LatestLong("latest_long"),  //	Optimized for lengthy speech or audio that contains noise or multiple speakers such as meeting recordings, interviews, or television shows
    LatestShort("latest_short"),  //	Optimized for short phrases related to commands, queries, or other directed speech
    Telephony("telephony"),  //	Optimized for audio that originated from an 8 kHz phone call.
    TelephonyShort("telephony_short"),  //	Optimized for short directed speech, such as commands or referencing a menu or list, that originated from an 8 kHz phone call.
    Video("video"),  //	Optimized for video media or multiple speakers
    MedicalDictation("medical_dictation"),  //	Specialized model for real-time dictation in the medical field.
    MedicalConversation("medical_conversation"),  //	Specialized model for real-time transcription of medical conversations with multiple speakers.
    /**
     * LatestShort and CommandAndSearch share the same stated purpose yet send different
     * identifiers.
     */
    CommandAndSearch("command_and_search");  //	Optimized for short phrases related to commands, queries, or other directed speech.
}
