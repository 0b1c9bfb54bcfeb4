package ai.ixsabex.model

/**
 * Gender of a persona's identity.
 */
enum class Gender {
    /**
     * There are exactly two values, so an exhaustive when over Gender needs only these branches.
     */
    Male, Female
}
