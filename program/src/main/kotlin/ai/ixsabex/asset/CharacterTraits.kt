package ai.ixsabex.asset

/**
 * Traits of a character with their strength from 0 to 1, e.g. "curious" to 0.8.
 */
data class CharacterTraits(val values: Map<String, Double> = mapOf())
