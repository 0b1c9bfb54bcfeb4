package ai.ixsabex.model

/**
 * The user's name as kept in memory; blank when not known yet.
 */
data class PersonalProfile(val firstName: String = "", val surname: String = "")

/**
 * The user's social and emotional profile as kept in memory.
 */
class SocioemotionalProfile

/**
 * The user's Big Five personality typology as kept in memory.
 */
class BigFiveTypology

/**
 * Profiles of the user generated from the conversation, as kept in memory.
 */
class GeneratedProfiles
