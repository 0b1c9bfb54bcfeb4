/*
 * Describes a persona setup by its name and the refs of its skill sets.
 */
package ai.ixsabex.asset

import ai.ixsabex.type.Ref

interface PersonaConfiguration {
    val name: String
    val skillSetRefs: List<Ref>
}
