/*
 * Supplies a fixed test context: every locale request yields en_US whatever the pipeline or
 * loader, and each context bundles a turn from createTurn with blank memory and the test
 * application, persona and identity.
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

class TestContextService(private val properties: AiProperties) : ContextService<PersonaContext> {

    override fun getLocale(pipeline: Pipeline, loader: Loader): Mono<Locale> {
        return Mono.just(locale)
    }

    override fun createContext(pipeline: Pipeline, session: Session, user: User, loader: Loader, logger: Logger, span: ReactiveSpan): Mono<PersonaContext> {
        // The turn is built for the hard-coded ref "test.latest" rather than anything taken from
        // the pipeline, and the same blankMemory feeds both the context and the UserProfile.
        return Mono.just(PersonaContext(pipeline, createTurn(session, user, Ref("test.latest"), locale), user, locale, blankMemory, UserProfile(user, blankMemory), session, properties, testApplication, testPersona, testIdentity, loader, logger, span))
    }

    private val locale = Locale.en_US

    override fun createTurn(session: Session, user: User, applicationRef: Ref, locale: Locale): Turn {
        return super.createTurn(session, user, applicationRef, locale)
    }
}
