/*
 * Drives each item processor against a real UI state handler and a real avatar player, and checks
 * the resulting UI state or the messages sent to the avatar. The player sends through a
 * RecordingAvatarController, which logs each call and answers "setPersona" and "turnEnd" back to
 * the player, so steps that wait on the avatar can finish. The UI steps in the first test run in
 * order on one state, so each check sees what the earlier processors left behind. The output queue
 * and persona id checks stand apart from the rest.
 */
package ai.ixsabex.client.sdk

import ai.ixsabex.channel.command.PersonaSelection
import ai.ixsabex.channel.item.ActionsItem
import ai.ixsabex.channel.item.AudioEndItem
import ai.ixsabex.channel.item.BinaryAudioItem
import ai.ixsabex.channel.item.EndItem
import ai.ixsabex.channel.item.ErrorItem
import ai.ixsabex.channel.item.PersonaItem
import ai.ixsabex.channel.item.SessionEndItem
import ai.ixsabex.channel.item.SetPersonaItem
import ai.ixsabex.channel.item.StreamedTextItem
import ai.ixsabex.channel.model.Persona
import ai.ixsabex.channel.model.PersonaType
import ai.ixsabex.client.ClientLifecycleObserver
import ai.ixsabex.client.avatar.CoroutinesFlowUiStateHandler
import ai.ixsabex.client.avatar.unity.AvatarEventsApiV1Impl
import ai.ixsabex.client.avatar.unity.AvatarPlayerImpl
import ai.ixsabex.client.common.OutputQueue
import ai.ixsabex.client.model.PersonaId
import ai.ixsabex.client.processor.AudioEndItemProcessor
import ai.ixsabex.client.processor.BinaryAudioItemProcessor
import ai.ixsabex.client.processor.EndItemProcessor
import ai.ixsabex.client.processor.ErrorItemProcessor
import ai.ixsabex.client.processor.ModalItemProcessor
import ai.ixsabex.client.processor.PersonaItemProcessor
import ai.ixsabex.client.processor.ProcessorScope
import ai.ixsabex.client.processor.SessionEndItemProcessor
import ai.ixsabex.client.processor.SetPersonaItemProcessor
import ai.ixsabex.client.processor.StreamedTextItemProcessor
import java.util.UUID
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test

class ProcessorsTest {

    init {
        // Sets up the isolated preferences folder before any SDK setting is read.
        isolatedPreferences
    }

    private val ui = CoroutinesFlowUiStateHandler()
    /**
     * Always reads the current snapshot of the UI state flow.
     */
    private val state get() = ui.uiState.value
    private val avatar = RecordingAvatarController()
    /**
     * Setting the bridge sends the controller's replies back into this player.
     */
    private val player = AvatarPlayerImpl(avatar, AvatarEventsApiV1Impl(avatar)).also { avatar.bridge = it }

    @Test
    fun `each processor's effect on the UI state`() = runBlocking {
        val text = StreamedTextItemProcessor(ui, ClientLifecycleObserver)
        val uuid = UUID.randomUUID()
        text.process(StreamedTextItem(uuid, "Hi", false, "seb"))
        // An item with the same uuid replaces the first message's text instead of adding a second
        // message.
        text.process(StreamedTextItem(uuid, "Hi there.", true, "seb"))
        // A new uuid starts a new message. With a null avatarRef the message is shown under the
        // name "Poppy".
        text.process(StreamedTextItem(UUID.randomUUID(), "Next", false, null))
        assertEquals(listOf("Seb: Hi there.", "Poppy: Next"), state.messages.map { "${it.name}: ${it.text}" })
        // The visual item follows the most recent text.
        assertEquals("Next", state.visualItem?.text)

        val actions = ActionsItem(ActionsItem.Content("Pick"))
        ModalItemProcessor(ui).run {
            process(actions)
            process(SessionEndItem())
            process(SetPersonaItem())
        }
        // Only the actions item set the modal; the session-end item and the empty set-persona item
        // passed to this processor left it in place.
        assertEquals(actions, state.modal)

        ErrorItemProcessor(ui).process(ErrorItem("Overloaded"))
        assertEquals("Overloaded", state.error?.text)

        // A single primary persona is switched to; any other choice is shown.
        val chosen = mutableListOf<String>()
        // The callback records each switch as "ref/avatarRef", so the test can see whether a
        // switch was requested.
        val setPersona = SetPersonaItemProcessor(ui) { ref, avatarRef, _ -> chosen += "$ref/$avatarRef" }
        val seb = Persona("000000000000000000000002", "Seb", avatar = "seb")
        setPersona.process(SetPersonaItem(PersonaSelection(PersonaType.Primary, listOf(seb)), isSinglePersona = true))
        assertEquals(listOf("000000000000000000000002/seb"), chosen)
        assertEquals(actions, state.modal)
        val choice = SetPersonaItem(PersonaSelection(PersonaType.Secondary, listOf(seb)), isSinglePersona = true)
        // A secondary selection is shown as the modal instead.
        setPersona.process(choice)
        assertEquals(choice, state.modal)
        // By this point the earlier visual item and error are both cleared.
        assertNull(state.visualItem)
        assertNull(state.error)

        // Session end waits for the avatar to finish speaking.
        player.onAudioBytesReceived(byteArrayOf(1))
        val end = SessionEndItem()
        // The receive call just before this one leaves the avatar speaking, so the session end is
        // held back in the coroutine scope until the avatar reports its turn over.
        SessionEndItemProcessor(ui, player, ProcessorScope(Job())).process(end)
        // After 100 ms the modal is still the choice, which shows the processor is waiting.
        delay(100)
        assertEquals(choice, state.modal)
        // "turnEnded" releases the wait, and the SessionEndItem then becomes the modal.
        player.onMessageReceived("turnEnded")
        delay(100)
        assertEquals(end, state.modal)
    }

    /**
     * Audio goes to the avatar in the persona the engine named, or in the default persona when it
     * named none; the end of the turn completes the queue.
     */
    @Test
    fun `avatar processors`() = runBlocking {
        val queue = OutputQueue(mutableListOf(), false)
        // The bytes are sent to the avatar as base64 text.
        val binary = BinaryAudioItemProcessor(player, ClientLifecycleObserver) { false }
        // Naming a persona makes the player send setPersona with its avatarRef.
        PersonaItemProcessor(player).process(PersonaItem(name = "Poppy", avatarRef = "poppy"))
        binary.process(BinaryAudioItem(byteArrayOf(1, 2)))
        AudioEndItemProcessor(player).process(AudioEndItem)
        // Ending the turn sends turnEnd to the avatar and marks the queue completed.
        EndItemProcessor(player, queue).process(EndItem)
        assertEquals(listOf("setPersona(poppy;false)", "receiveBinaryData(AQI=)", "audioEnd()", "turnEnd()"), avatar.sent)
        assertTrue(queue.isCompleted)

        val other = RecordingAvatarController()
        // This second player has had no persona item.
        val otherPlayer = AvatarPlayerImpl(other, AvatarEventsApiV1Impl(other)).also { other.bridge = it }
        BinaryAudioItemProcessor(otherPlayer, ClientLifecycleObserver) { false }.process(BinaryAudioItem(byteArrayOf(1)))
        // When no persona was named, audio is preceded by setPersona for "richard".
        assertEquals(listOf("setPersona(richard;false)", "receiveBinaryData(AQ==)"), other.sent)
    }

    @Test
    fun `output queue`() = runBlocking {
        val queue = OutputQueue(mutableListOf(), false)
        // nextItem() suspends while the queue is empty.
        val next = async { queue.nextItem() }
        delay(100)
        // Calling clear() while a reader waits does not end the wait. The reader still gets the
        // first item added later.
        queue.clear()
        delay(100)
        queue.addItem(EndItem)
        queue.addItem(AudioEndItem)
        assertEquals(EndItem, next.await())
        // Once the queue is completed, items already queued are still handed out. After that,
        // nextItem() returns null instead of waiting.
        queue.setIsCompleted(true)
        assertEquals(AudioEndItem, queue.nextItem())
        assertNull(queue.nextItem())
    }

    @Test
    fun `persona id from an avatar id`() {
        // Avatar ids are matched regardless of case, and a persona name found inside a longer path
        // also matches.
        assertEquals(PersonaId.Seb, PersonaId.fromAvatarId("SEB"))
        assertEquals(PersonaId.TerraAdult, PersonaId.fromAvatarId("avatars/terraadult/v2"))
        assertEquals(PersonaId.IgnacAdult, PersonaId.fromAvatarId("avatars/ignacadult/v2"))
        assertEquals(PersonaId.Leo, PersonaId.fromAvatarId(".../leo/discover/..."))
        // A null or unknown id falls back to Poppy.
        assertEquals(PersonaId.Poppy, PersonaId.fromAvatarId(null))
        assertEquals(PersonaId.Poppy, PersonaId.fromAvatarId("nobody"))
    }
}
