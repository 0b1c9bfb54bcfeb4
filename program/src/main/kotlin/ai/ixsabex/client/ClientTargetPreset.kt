/*
 * Lists the client target presets with a display name for each.
 */
package ai.ixsabex.client

enum class ClientTargetPreset {
    Ixsabex,
    Elysai,
    DFHA,
    TMobile,
    TMobileV3,
    Gaia;

    val appName
        get() = when (this) {
            Ixsabex -> "Ixsabex"
            Elysai -> "Elysai"
            DFHA -> "DFHA"
            // TMobileV3 shares this name, so appName cannot tell the two apart.
            TMobile -> "T-Mobile"
            TMobileV3 -> "T-Mobile"
            Gaia -> "Gaia"
        }
}
