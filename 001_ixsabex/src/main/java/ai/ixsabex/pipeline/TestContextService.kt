/*
 * Builds a fixed PersonaContext for tests and wraps it in an already-completed Mono, so no lookup
 * happens. The turn, locale, memory and persona assets are constants, while configuration,
 * session, user, loader, logger and span come from the caller.
 */
package ai.ixsabex.pipeline

import ai.ixsabex.asset.testApplication
import ai.ixsabex.asset.testIdentity
import ai.ixsabex.asset.testPersona
import ai.ixsabex.common.configuration.AiProperties
import ai.ixsabex.memory.blankMemory
import ai.ixsabex.model.Session
import ai.ixsabex.model.Turn
import ai.ixsabex.model.User
import ai.ixsabex.telemetry.ReactiveSpan
import ai.ixsabex.type.Ref
import ai.ixsabex.util.Loader
import ai.ixsabex.util.Locale
import ai.ixsabex.util.Logger
import reactor.core.publisher.Mono

class TestContextService(private val properties: AiProperties) :
    ContextService<PersonaContext> {

    private val locale = Locale.en_US

    /**
     * Each call builds a new context that uses blankMemory both as the memory and inside the
     * UserProfile. The locale is always en_US, whatever configuration.acceptedLocales holds.
     */
    override fun createContext(
        configuration: PipelineConfiguration,
        session: Session,
        user: User,
        loader: Loader,
        logger: Logger,
        span: ReactiveSpan
    ): Mono<PersonaContext> = Mono.just(
        PersonaContext(
            configuration,
            createTurn(session, user, Ref("test.latest"), locale),
            user,
            locale,
            blankMemory,
            UserProfile(user, blankMemory),
            session,
            properties,
            testApplication,
            testPersona,
            testIdentity,
            loader,
            logger,
            span
        )
    )
}
