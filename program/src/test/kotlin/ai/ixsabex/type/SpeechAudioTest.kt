/*
 * Checks the text command a SpeechAudio becomes: type and hash first, the element lists only when
 * given, and the bytes last in base64.
 */
package ai.ixsabex.type

import ai.ixsabex.audio.AudioFileType
import kotlin.test.assertEquals
import org.junit.jupiter.api.Test

class SpeechAudioTest {

    @Test
    fun `speech audio is one command line, its element data only where given`() {
        // Unlike command below, commandLineBytes ends the line with a newline.
        assertEquals(
            "#speech-audio:type=mp3&hash=h1&bytes=AQID\n",
            SpeechAudio(AudioFileType.mp3, "h1", byteArrayOf(1, 2, 3)).commandLineBytes.decodeToString()
        )
        assertEquals(
            "#speech-audio:type=wav&hash=h2&elements=a,b&elementType=Viseme&elementStartTimes=0,40&elementDurations=40,60&bytes=AA==",
            SpeechAudio(AudioFileType.wav, "h2", byteArrayOf(0), listOf("a", "b"), SpeechAudio.ElementType.Viseme, listOf(0, 40), listOf(40, 60)).command
        )
    }
}
