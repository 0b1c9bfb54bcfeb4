/*
 * Maps each persona identifier to the bundled image resources it is drawn with: one portrait per
 * size and one background. Both lookups are plain `when` expressions over PersonaId, so they hold
 * no state and can be called in any order. Several personas point at another persona's images
 * instead of their own, so editing one image entry can change what more than one persona shows.
 */
package ai.ixsabex.client.utils

import ai.ixsabex.SharedRes
import ai.ixsabex.channel.model.ResourceSize
import ai.ixsabex.client.model.PersonaId
import dev.icerock.moko.resources.ImageResource

/**
 * A singleton with no fields, so nothing has to be set up before the first lookup.
 */
object PersonaResourcesManager {
    /**
     * Returns a bundled ImageResource and never null, because every branch names an image
     * directly.
     */
    fun getPortrait(
        personaId: PersonaId,
        size: ResourceSize
    ): ImageResource {
        // The `when` has no else branch, so it must cover every PersonaId; adding a new persona
        // stops compilation here until a branch is added.
        return when (personaId) {
            // Size check: M returns poppy_portrait_m, while L or any other ResourceSize returns
            // poppy_portrait_l; every branch below repeats the same two-way test.
            PersonaId.Poppy -> if (size == ResourceSize.M) SharedRes.images.poppy_portrait_m else SharedRes.images.poppy_portrait_l
            PersonaId.Seb -> if (size == ResourceSize.M) SharedRes.images.seb_portrait_m else SharedRes.images.seb_portrait_l
            PersonaId.Quinn -> if (size == ResourceSize.M) SharedRes.images.quinn_portrait_m else SharedRes.images.quinn_portrait_l
            PersonaId.Anthony -> if (size == ResourceSize.M) SharedRes.images.anthony_portrait_m else SharedRes.images.anthony_portrait_l
            PersonaId.Jakub -> if (size == ResourceSize.M) SharedRes.images.jakub_portrait_m else SharedRes.images.jakub_portrait_l
            PersonaId.Aurora -> if (size == ResourceSize.M) SharedRes.images.aurora_portrait_m else SharedRes.images.aurora_portrait_l
            PersonaId.Leo -> if (size == ResourceSize.M) SharedRes.images.leo_portrait_m else SharedRes.images.leo_portrait_l
            PersonaId.Hannah -> if (size == ResourceSize.M) SharedRes.images.hannah_portrait_m else SharedRes.images.hannah_portrait_l
            PersonaId.Marketa -> if (size == ResourceSize.M) SharedRes.images.marketa_portrait_m else SharedRes.images.marketa_portrait_l
            PersonaId.Ezra -> if (size == ResourceSize.M) SharedRes.images.ezra_portrait_m else SharedRes.images.ezra_portrait_l
            PersonaId.Teodorik -> if (size == ResourceSize.M) SharedRes.images.teodorik_portrait_m else SharedRes.images.teodorik_portrait_l
            PersonaId.Viola -> if (size == ResourceSize.M) SharedRes.images.viola_portrait_m else SharedRes.images.viola_portrait_l
            PersonaId.Richard -> if (size == ResourceSize.M) SharedRes.images.richard_portrait_m else SharedRes.images.richard_portrait_l
            PersonaId.Bety -> if (size == ResourceSize.M) SharedRes.images.bety_portrait_m else SharedRes.images.bety_portrait_l
            PersonaId.TerraAdult -> if (size == ResourceSize.M) SharedRes.images.terraadult_portrait_m else SharedRes.images.terraadult_portrait_l
            PersonaId.IgnacAdult -> if (size == ResourceSize.M) SharedRes.images.ignacadult_portrait_m else SharedRes.images.ignacadult_portrait_l
            PersonaId.Elvira -> if (size == ResourceSize.M) SharedRes.images.viola_portrait_m else SharedRes.images.elvira_portrait_l
            // From here on, Terra, Ignac, Roman, Maja and Josefina reuse the portraits of Poppy,
            // Seb, Jakub, Quinn and Marketa in both sizes rather than images of their own.
            PersonaId.Terra -> if (size == ResourceSize.M) SharedRes.images.poppy_portrait_m else SharedRes.images.poppy_portrait_l
            PersonaId.Ignac -> if (size == ResourceSize.M) SharedRes.images.seb_portrait_m else SharedRes.images.seb_portrait_l
            PersonaId.Roman -> if (size == ResourceSize.M) SharedRes.images.jakub_portrait_m else SharedRes.images.jakub_portrait_l
            PersonaId.Maja -> if (size == ResourceSize.M) SharedRes.images.quinn_portrait_m else SharedRes.images.quinn_portrait_l
            PersonaId.Josefina -> if (size == ResourceSize.M) SharedRes.images.marketa_portrait_m else SharedRes.images.marketa_portrait_l
        }
    }

    /**
     * Returns the single background for a persona, with no size choice; as in getPortrait, the
     * `when` must stay exhaustive over PersonaId.
     */
    fun getBackground(
        personaId: PersonaId
    ): ImageResource {
        return when (personaId) {
            PersonaId.Poppy -> SharedRes.images.poppy_background
            PersonaId.Seb -> SharedRes.images.seb_background
            PersonaId.Quinn -> SharedRes.images.quinn_background
            PersonaId.Anthony -> SharedRes.images.anthony_background
            PersonaId.Jakub -> SharedRes.images.jakub_background
            PersonaId.Aurora -> SharedRes.images.aurora_background
            PersonaId.Leo -> SharedRes.images.leo_background
            PersonaId.Hannah -> SharedRes.images.hannah_background
            PersonaId.Marketa -> SharedRes.images.jakub_background
            PersonaId.Ezra -> SharedRes.images.ezra_background
            PersonaId.Teodorik -> SharedRes.images.teodorik_background
            PersonaId.Viola -> SharedRes.images.viola_background
            PersonaId.Richard -> SharedRes.images.richard_background
            PersonaId.Bety -> SharedRes.images.richard_background
            PersonaId.TerraAdult -> SharedRes.images.terraadult_background
            PersonaId.IgnacAdult -> SharedRes.images.ignacadult_background
            PersonaId.Elvira -> SharedRes.images.viola_background
            // Terra, Maja and Josefina all resolve to terra_background, so replacing that asset
            // changes all three.
            PersonaId.Terra -> SharedRes.images.terra_background
            PersonaId.Ignac -> SharedRes.images.ignac_background
            PersonaId.Roman -> SharedRes.images.roman_background
            PersonaId.Maja -> SharedRes.images.terra_background
            PersonaId.Josefina -> SharedRes.images.terra_background
        }
    }
}
