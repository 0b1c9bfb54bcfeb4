/*
 * Feeds single protocol lines to an OutputItemParser and checks the output items it hands on. The
 * parser is built once per test instance with a handler that only collects items, and parse()
 * clears that list before each line, so each call returns just the items that one line produced.
 * The parser keeps state between lines: the persona last named and the reply text built so far.
 * Those carry from one parse() call to the next until clean() is called, or until "#exit" in
 * streamed duplex mode. The duplex test changes the shared client config and sets it back in a
 * finally block.
 */
package ai.ixsabex.client.sdk

import ai.ixsabex.channel.item.ActionsItem
import ai.ixsabex.channel.item.AudioEndItem
import ai.ixsabex.channel.item.BinaryAudioItem
import ai.ixsabex.channel.item.EndItem
import ai.ixsabex.channel.item.ErrorItem
import ai.ixsabex.channel.item.OutputItem
import ai.ixsabex.channel.item.PersonaItem
import ai.ixsabex.channel.item.SessionEndItem
import ai.ixsabex.channel.item.StreamedTextItem
import ai.ixsabex.channel.item.TranscriptItem
import ai.ixsabex.client.Client
import ai.ixsabex.client.channel.OutputItemParser
import ai.ixsabex.client.common.OutputItemHandler
import ai.ixsabex.client.speech.DuplexMode
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

/**
 * Each message of the engine's line protocol and the output items it becomes.
 */
class OutputItemParserTest {

    init {
        // Reading the fixture runs its initializer, which points the Java preferences root at a
        // folder under target/ before any SDK setting is read.
        isolatedPreferences
    }

    private val items = mutableListOf<OutputItem>()
    /**
     * The handler appends every item it gets to the list, in arrival order.
     */
    private val parser = OutputItemParser(object : OutputItemHandler {
        override fun onOutputItemReceived(item: OutputItem) {
            items += item
        }

        override fun clearOutputQueue() {}
    })

    private fun parse(message: String): List<OutputItem> {
        items.clear()
        parser.parse(message)
        // A copy is returned, so the next parse() clearing the list cannot change what an earlier
        // call returned.
        return items.toList()
    }

    @Test
    fun `commands of the engine`() {
        // The payload after "#binary:" is base64, and the test expects it to decode to the bytes
        // 1, 2 and 3.
        assertContentEquals(byteArrayOf(1, 2, 3), (parse("#binary:AQID").single() as BinaryAudioItem).bytes)
        parse("#speech-item:{\"bytes\":\"AQI=\",\"isLast\":true}").let {
            assertContentEquals(byteArrayOf(1, 2), (it[0] as BinaryAudioItem).bytes)
            assertEquals(AudioEndItem, it[1])
        }
        assertEquals(1, parse("#speech-item:{\"bytes\":\"AQI=\"}").size)
        // When only a name is given, the description takes the name.
        assertEquals(PersonaItem(name = "Seb", desc = "Seb", avatarRef = "seb"), parse("#persona:name=Seb&avatarRef=seb").single())
        // A persona line without a name produces no item.
        assertEquals(emptyList(), parse("#persona:avatarRef=seb"))
        (parse("#output-item:{\"type\":\"Actions\",\"content\":{\"title\":\"Pick\",\"tiles\":[{},{}]}}").single() as ActionsItem).let {
            assertEquals("Pick", it.content.title)
            assertEquals(2, it.content.tiles.size)
        }
        // Truncated JSON produces no item rather than an exception reaching the caller.
        assertEquals(emptyList(), parse("#output-item:{\"type\":"))
        assertEquals(listOf<OutputItem>(AudioEndItem), parse("#audio-end"))
        assertEquals("Overloaded", (parse("#error:message=Overloaded").single() as ErrorItem).text)
        // A bare "#error" falls back to the text "Cause unknown".
        assertEquals("Cause unknown", (parse("#error").single() as ErrorItem).text)
        assertIs<SessionEndItem>(parse("#sessionShouldEnd").single())
        // With duplex off, which is the default config here, a transcript produces nothing; the
        // streamed duplex test below shows the other case.
        assertEquals(emptyList(), parse("#transcript:text=hi"))
        assertEquals(emptyList(), parse("#session-trace:x"))
    }

    /**
     * Text accumulates under one uuid, with a line break after a sentence that does not end in a
     * number; "#exit" repeats it complete and ends the turn; clean() starts a new reply.
     */
    @Test
    fun `reply text`() {
        // The persona's avatarRef "seb" is attached to every text item that follows.
        parse("#persona:name=Seb&avatarRef=seb")
        val first = parse("Hi.").single() as StreamedTextItem
        // "Hi." does not end in a number, so a line break is appended to it.
        assertEquals(StreamedTextItem(first.uuid, "Hi.\n", false, "seb"), first)
        // "It is 3." ends in a number, so no break follows it. The text accumulates to "Hi.\nIt is
        // 3." under the same uuid.
        assertEquals("Hi.\nIt is 3.", (parse("It is 3.").single() as StreamedTextItem).text)
        parse("#exit:turn.id=1&session.id=2").let {
            // "#exit" repeats the whole text with the third field set to true and then adds
            // EndItem.
            assertEquals(StreamedTextItem(first.uuid, "Hi.\nIt is 3.", true, "seb"), it[0])
            assertEquals(EndItem, it[1])
        }
        // Outside streamed duplex, "#exit" does not start a new reply, so "More" is joined
        // directly onto the old text under the old uuid.
        assertEquals("Hi.\nIt is 3.More", (parse("More").single() as StreamedTextItem).text)
        // clean() drops the accumulated text and the uuid.
        parser.clean()
        (parse("New").single() as StreamedTextItem).let {
            assertEquals("New", it.text)
            assertTrue(it.uuid != first.uuid)
        }
    }

    /**
     * With duplex recognition streamed by the engine, its transcripts come through and each
     * reply starts afresh after "#exit".
     */
    @Test
    fun `streamed duplex`() {
        // The config is shared by the whole client, so it is set for this test only and turned
        // back off in finally.
        val config = Client.appConfig()
        config.duplexEnabled = true
        config.duplexMode = DuplexMode.Streamed
        try {
            assertEquals(TranscriptItem("hi"), parse("#transcript:text=hi").single())
            val hello = parse("Hello").single() as StreamedTextItem
            parse("#exit")
            (parse("Next").single() as StreamedTextItem).let {
                assertEquals("Next", it.text)
                assertTrue(it.uuid != hello.uuid)
            }
        } finally {
            config.duplexEnabled = false
        }
    }
}
