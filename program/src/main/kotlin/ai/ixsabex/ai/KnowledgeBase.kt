package ai.ixsabex.ai

/**
 * Knowledge that a persona's answers can draw on; a server application provides it.
 */
interface KnowledgeBase
