/*
 * Supplies the default Colors implementation by forwarding every palette slot to a color in the
 * shared SharedRes resource bundle. Each property is a custom getter with no backing field, so a
 * read goes to SharedRes.colors when it happens rather than to a value captured when the object is
 * built. Several slots map to resources whose names differ from the slot, which lets callers ask
 * for a role such as accent or regular material while the bundle keeps the concrete grey or blue
 * in its own name.
 */
package ai.ixsabex.client.resources.default

import ai.ixsabex.SharedRes
import ai.ixsabex.client.resources.Colors

/**
 * Holds no state of its own, so separate instances return the same resources and nothing from
 * SharedRes is touched until a property is first read.
 */
class ColorsDefault : Colors {

    override val brandPrimary   get() = SharedRes.colors.brandPrimary
    override val inactiveBackgroundColor   get() = SharedRes.colors.inactiveBackgroundColor
    /**
     * The role name accent resolves to the accentBlue resource, and accentSecondary and
     * regularMaterial below likewise resolve to grey-suffixed resources, so the right-hand name,
     * not the slot, shows which color is drawn.
     */
    override val accent         get() = SharedRes.colors.accentBlue
    override val accentSecondary get() = SharedRes.colors.accentSecondaryGrey
    override val primaryLabel   get() = SharedRes.colors.primaryLabel
    override val regularMaterial get() = SharedRes.colors.regularMaterialGrey
    override val backgroundOverlay get() = SharedRes.colors.backgroundOverlay

    // Growth
    override val growthTint          get() = SharedRes.colors.growthTint
    /**
     * Growth colors form a general tint pair and a surface, then per-state sets for modules and
     * for submodules, then a progress trio.
     */
    override val growthTintLight     get() = SharedRes.colors.growthTintLight
    override val growthSurface       get() = SharedRes.colors.growthSurface

    /**
     * Modules and submodules each have their own resource for the same four states, done, new, in
     * progress and locked, so the two levels can be colored apart.
     */
    override val growthModuleDone    get() = SharedRes.colors.growthModuleDone
    override val growthModuleNew     get() = SharedRes.colors.growthModuleNew
    override val growthModuleInProgress get() = SharedRes.colors.growthModuleInProgress
    override val growthModuleLocked  get() = SharedRes.colors.growthModuleLocked

    override val growthSubmoduleDone get() = SharedRes.colors.growthSubmoduleDone
    override val growthSubmoduleNew  get() = SharedRes.colors.growthSubmoduleNew
    override val growthSubmoduleInProgress get() = SharedRes.colors.growthSubmoduleInProgress
    override val growthSubmoduleLocked get() = SharedRes.colors.growthSubmoduleLocked

    /**
     * The progress trio gives a track background, the fill, and a separate fill for the locked
     * case.
     */
    override val growthProgressBackground get() = SharedRes.colors.growthProgressBackground
    override val growthProgress      get() = SharedRes.colors.growthProgress
    override val growthProgressLocked get() = SharedRes.colors.growthProgressLocked

    // Same color as accent
    override val backToMenuButtons get() = SharedRes.colors.accentBlue

    // Glassy effects
    override val personaGlassyBackground get() = SharedRes.colors.personaGlassyBackground
    override val personaGlassyForeground get() = SharedRes.colors.personaGlassyForeground
    override val personaGlassyActiveBackground get() = SharedRes.colors.personaGlassyActiveBackground
    override val personaGreenGlassyBackground get() = SharedRes.colors.personaGreenGlassyBackground

    // Persona-specific
    override val personaSurface get() = SharedRes.colors.personaSurface
    override val personaSurfaceSecondary get() = SharedRes.colors.personaSurfaceSecondary
    override val personaBackground get() = SharedRes.colors.personaBackground
    override val personaChatBubbleBackground get() = SharedRes.colors.personaChatBubbleBackground
    override val personaChatBubbleForeground get() = SharedRes.colors.personaChatBubbleForeground
    override val personaGrey get() = SharedRes.colors.personaGrey
    override val personaTextPrimary get() = SharedRes.colors.personaTextPrimary
    override val personaTextSecondary get() = SharedRes.colors.personaTextSecondary
    override val personaBorderGrey get() = SharedRes.colors.personaBorderGrey
    override val personaGrey2 get() = SharedRes.colors.personaGrey2
}
