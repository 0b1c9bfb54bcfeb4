/*
 * Lists the nine kinds of asset the program tells apart.
 */
package ai.ixsabex.asset

enum class AssetType {
    Activity,
    Application,
    Character,
    Dialogue,
    Identity,
    Persona,
    Project,
    Role,
    SkillSet
}
