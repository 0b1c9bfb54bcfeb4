/*
 * Maps avatar id strings to a fixed set of personas, each with its lowercase avatar id. Lookup
 * falls back from an exact match to a substring match, then to Poppy.
 */
package ai.ixsabex.client.model

import ai.ixsabex.client.ClientDefaults

enum class PersonaId(val avatarId: String) {
    Poppy("poppy"),
    Seb("seb"),
    Quinn("quinn"),
    Anthony("anthony"),
    Jakub("jakub"),
    Aurora("aurora"),
    Leo("leo"),
    Hannah("hannah"),
    Marketa("marketa"),
    Ezra("ezra"),
    Teodorik("teodorik"),
    Viola("viola"),
    Richard("richard"),
    Bety("bety"),
    Terra("terra"),
    Ignac("ignac"),
    TerraAdult("terraadult"),
    IgnacAdult("ignacadult"),
    Roman("roman"),
    Maja("maja"),
    Josefina("josefina"),
    Elvira("elvira")
    ;

    /**
     * The lowercase enum name, so TerraAdult gives "terraadult".
     */
    val resourcePrefix
        get() = name.lowercase()

    /**
     * Only Seb, Anthony and Quinn return false.
     */
    val supportsStyle: Boolean
        get() = when (this) {
            Seb,
            Anthony,
            Quinn -> false
            else -> true
        }

    companion object {
        fun fromAvatarId(name: String?): PersonaId {
            // A null name falls back to the client default avatar id before any matching.
            val avatarId = name ?: ClientDefaults.getAvatarId()
            // This is an exact match that ignores case, so "LEO" gives Leo.
            return entries.find { it.avatarId.equals(avatarId, true) }
                // otherwise the longest avatar id contained in the value, e.g. ".../leo/discover/...",
                // so ".../terraadult/..." is TerraAdult, not Terra
                ?: entries.sortedByDescending { it.avatarId.length }.find { avatarId.contains(it.avatarId, true) }
                ?: Poppy
        }
    }
}
