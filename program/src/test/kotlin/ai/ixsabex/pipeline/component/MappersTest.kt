/*
 * Tests SessionMapper.chain, which passes an element Flux through each mapper in turn, and
 * ActionMapper.process, which turns command tokens into Actions. The mapper helper wraps a lambda
 * as a named ActionMapper. The lambda's result becomes the action's text, or null declines the
 * command.
 */
package ai.ixsabex.pipeline.component

import ai.ixsabex.asset.ArchiveRef
import ai.ixsabex.model.Device
import ai.ixsabex.model.Session
import ai.ixsabex.type.Action
import ai.ixsabex.type.Ref
import ai.ixsabex.type.Token
import kotlin.test.assertEquals
import org.junit.jupiter.api.Test
import reactor.core.publisher.Flux

class MappersTest {

    private val session = Session(device = Device(Ref("test")), archive = ArchiveRef.from("ixsabex-test"))

    private fun mapper(name: String, process: (String) -> String?) = object : ActionMapper<Session> {
        override val name = name
        override fun process(subject: Session, parameter: String) = process(parameter)
    }

    @Test
    fun `session mappers apply in list order`() {
        val mappers = listOf("a", "b").map { suffix ->
            object : SessionMapper {
                override fun process(session: Session, elements: Flux<Any>) = elements.map { "$it$suffix" as Any }
            }
        }
        // x goes through a, then b, giving xab. An empty list leaves the Flux as it is.
        assertEquals(listOf("xab", "yab"), SessionMapper.chain(session, mappers, Flux.just("x", "y")).collectList().block())
        assertEquals(listOf("x"), SessionMapper.chain(session, listOf(), Flux.just("x")).collectList().block())
    }

    @Test
    fun `command tokens become actions of the first mapper whose name they start with`() {
        val mappers = listOf(mapper("#go") { "Going $it." }, mapper("#goto") { "never" }, mapper("#skip") { null })
        // "#goto" matches "#go" first, since list order wins over the longer name, and the
        // parameter after the colon is trimmed. "#skip" declines and "#other" has no mapper, so
        // both stay tokens, as do plain text and non-token elements.
        val tokens = Flux.just<Any>(Token("#goto: home "), Token("#skip"), Token("#other:x"), Token("plain"), 1)
        assertEquals(
            listOf(Action("#go", "home", "Going home."), "#skip", "#other:x", "plain", 1),
            ActionMapper.process(mappers, session, tokens).map { if (it is Token) it.text else it }.collectList().block()
        )
        // With a fallback text, declined and unmatched commands become Actions carrying it, named
        // by the part before the colon.
        assertEquals(
            listOf(Action("#skip", "", "Sorry."), Action("#other", "x", "Sorry.")),
            ActionMapper.process(mappers, session, Flux.just(Token("#skip"), Token("#other:x")), "Sorry.").collectList().block()
        )
    }
}
