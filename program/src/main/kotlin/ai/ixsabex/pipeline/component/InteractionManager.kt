package ai.ixsabex.pipeline.component

import ai.ixsabex.pipeline.Context

/**
 * Produces the reply: per turn or for the whole session.
 */
interface InteractionManager<C : Context> : PipelineComponent
