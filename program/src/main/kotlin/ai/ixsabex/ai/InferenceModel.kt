package ai.ixsabex.ai

/**
 * A model on the inference server that takes inputs of type I and returns results of type R, as
 * InferenceModelFactory.createModel gives it.
 */
interface InferenceModel<I, R>

/**
 * A model on the inference server with several named inputs and outputs, as
 * InferenceModelFactory.createMultiModel gives it.
 */
interface InferenceMultiModel
