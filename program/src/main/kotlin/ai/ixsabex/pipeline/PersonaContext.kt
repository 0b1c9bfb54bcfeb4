/*
 * Carries everything one pipeline step needs for a single turn: the conversation, user and service
 * values required by Context, plus the application, persona and identity assets specific to this
 * context.
 */
package ai.ixsabex.pipeline

import ai.ixsabex.asset.RApplication
import ai.ixsabex.asset.RIdentity
import ai.ixsabex.asset.RPersona
import ai.ixsabex.common.configuration.AiProperties
import ai.ixsabex.memory.Memory
import ai.ixsabex.memory.MemoryScope
import ai.ixsabex.model.Session
import ai.ixsabex.model.TtsConfig
import ai.ixsabex.model.Turn
import ai.ixsabex.model.User
import ai.ixsabex.telemetry.ReactiveSpan
import ai.ixsabex.util.Loader
import ai.ixsabex.util.Locale
import ai.ixsabex.util.Logger

data class PersonaContext(
        override val pipeline: Pipeline,
        override val turn: Turn,
        override val user: User,
        override val locale: Locale,
        override val memory: Memory,
        override val profile: UserProfile,
        override val session: Session,
        override val properties: AiProperties,
        val application: RApplication,
        val persona: RPersona,
        val identity: RIdentity,
        override val loader: Loader,
        override val logger: Logger,
        override val span: ReactiveSpan
) : Context {

        /**
         * Read from the identity on every access, so the TTS settings always match the identity
         * this context was built with.
         */
        override val ttsConfig: TtsConfig
                get() = identity.ttsConfig

        /**
         * Reified D lets callers write memory<Foo>() without passing a Class; the scope defaults
         * to MemoryScope.Default.
         */
        inline fun <reified D> memory(scope: MemoryScope = MemoryScope.Default) = memory.data(D::class.java, scope)

        /**
         * Replaces the data-class default, which would print every field, with just the session id
         * and the two asset refs.
         */
        override fun toString() = "Context(session.id=${session.id}, application.ref=${application.ref}, persona.ref=${persona.ref})"

}
