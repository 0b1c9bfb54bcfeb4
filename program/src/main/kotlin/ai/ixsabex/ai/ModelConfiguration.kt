package ai.ixsabex.ai

/**
 * Settings of one chat model. LLMServiceBase builds the model that fits the implementation and
 * caches it under the configuration, so implementations are data classes: equal settings share
 * one model.
 */
interface ModelConfiguration
