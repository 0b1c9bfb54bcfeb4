/*
 * Describes what a pipeline component can see of the turn it works on: the turn, user, session,
 * locale, memory and profile, plus the loader, logger, span and voice setting.
 */
package ai.ixsabex.pipeline

import ai.ixsabex.common.configuration.AiProperties
import ai.ixsabex.memory.Memory
import ai.ixsabex.model.Session
import ai.ixsabex.model.TtsConfig
import ai.ixsabex.model.Turn
import ai.ixsabex.model.User
import ai.ixsabex.telemetry.ReactiveSpan
import ai.ixsabex.util.Loader
import ai.ixsabex.util.Locale
import ai.ixsabex.util.Logger

/**
 * What the components of a pipeline know of the turn they work on.
 */
interface Context {
    val pipeline: Pipeline
    /**
     * Not stored: each access reads the pipeline's configuration anew.
     */
    val configuration: PipelineConfiguration get() = pipeline.configuration
    val turn: Turn
    val user: User
    val locale: Locale
    val memory: Memory
    val profile: UserProfile
    val session: Session
    val properties: AiProperties
    val loader: Loader
    val logger: Logger
    val span: ReactiveSpan
    val ttsConfig: TtsConfig
}
