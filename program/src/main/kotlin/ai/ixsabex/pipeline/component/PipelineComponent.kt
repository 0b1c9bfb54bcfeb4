package ai.ixsabex.pipeline.component

/**
 * A part a pipeline is built of.
 */
interface PipelineComponent
