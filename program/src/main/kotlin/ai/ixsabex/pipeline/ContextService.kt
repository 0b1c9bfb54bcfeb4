/*
 * Defines how a pipeline gets its locale and builds its typed context, both asynchronously as
 * Mono, and gives a shared default for starting a turn.
 */
package ai.ixsabex.pipeline

import ai.ixsabex.model.Session
import ai.ixsabex.model.Turn
import ai.ixsabex.model.User
import ai.ixsabex.telemetry.ReactiveSpan
import ai.ixsabex.type.Ref
import ai.ixsabex.util.Loader
import ai.ixsabex.util.Locale
import ai.ixsabex.util.Logger
import reactor.core.publisher.Mono

interface ContextService<C: Context> {

    fun getLocale(pipeline: Pipeline, loader: Loader): Mono<Locale>

    fun createContext(pipeline: Pipeline, session: Session, user: User,
                      loader: Loader, logger: Logger, span: ReactiveSpan): Mono<C>

    /**
     * Creates the turn and records it on the session in place: lastTurnId points at the new turn
     * and turnCount rises by one, so two calls for one exchange count two turns.
     */
    fun createTurn(session: Session, user: User, applicationRef: Ref, locale: Locale) =
        Turn(
            user = user,
            sessionId = session.id,
            applicationRef = applicationRef,
            locale = locale,
        ).also {
            session.lastTurnId = it.id
            session.turnCount++
        }

}
