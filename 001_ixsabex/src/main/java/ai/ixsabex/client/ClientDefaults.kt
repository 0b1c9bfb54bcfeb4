/*
 * Holds the client's compile-in defaults, most of them chosen by a `when` on
 * `ClientTarget.currentTarget`. The `val` properties are computed once, in declaration order, when
 * the object is first touched, so they keep the target seen at that moment. The getters recompute
 * on every read. Some properties build on earlier ones: `personaVideos` depends on `personaIds`,
 * and `locale` depends on `defaultPreset`. The `var` properties are shared mutable state: any
 * assignment is seen by every later reader in the process.
 */
package ai.ixsabex.client

import ai.ixsabex.Defaults
import ai.ixsabex.SharedRes
import ai.ixsabex.audio.AudioFormat
import ai.ixsabex.channel.item.PersonaItem
import ai.ixsabex.channel.model.Gender
import ai.ixsabex.channel.model.Persona
import ai.ixsabex.client.auth.AuthPolicy
import ai.ixsabex.client.avatar.AvatarQualityLevel
import ai.ixsabex.client.model.AvatarManifest
import ai.ixsabex.client.video.PersonaVideos
import ai.ixsabex.client.video.VideoNameGenerator
import ai.ixsabex.model.TtsConfig
import ai.ixsabex.util.Locale
import ai.ixsabex.util.ZoneId
import ai.ixsabex.video.VideoMode

object ClientDefaults {

    /**
     * Copies the shared default once at initialization; it does not follow later changes to
     * `Defaults.zoneId`.
     */
    val zoneId: ZoneId = Defaults.zoneId

    /**
     * Every branch yields exactly one item, which the `avatarId` getter relies on when it indexes
     * element 0.
     */
    val personas: List<PersonaItem> =
        when (ClientTarget.currentTarget) {
            ClientTargetPreset.TMobileV3, ClientTargetPreset.TMobile ->
                listOf(PersonaItem("000000000000000000000000", name = "Teodorik", avatarId = "teodorik"))
            ClientTargetPreset.DFHA ->
                listOf(PersonaItem("000000000000000000000000", name = "Jakub", avatarId = "jakub"))
            ClientTargetPreset.Gaia ->
                listOf(PersonaItem("000000000000000000000000", name = "TerraAdult", avatarId = "terraadult"))
            else ->
                listOf(PersonaItem("000000000000000000000000", name = "Poppy", avatarId = "poppy"))
        }

    /**
     * Personas enabled for the current client target.
     */
    val personaIds: List<PersonaId> =
        when (ClientTarget.currentTarget) {
            ClientTargetPreset.TMobileV3, ClientTargetPreset.TMobile ->
                listOf(PersonaId.Poppy, PersonaId.Ezra, PersonaId.Teodorik, PersonaId.Viola, PersonaId.Richard, PersonaId.Bety)
            ClientTargetPreset.DFHA ->
                listOf(PersonaId.Jakub, PersonaId.Aurora, PersonaId.Marketa, PersonaId.Hannah, PersonaId.Leo)
            // This target gets every declared `PersonaId`, in enum order, so a new enum entry
            // appears here automatically.
            ClientTargetPreset.Ixsabex -> PersonaId.entries
            ClientTargetPreset.Gaia -> listOf(PersonaId.Poppy, PersonaId.Terra, PersonaId.Ignac, PersonaId.Roman, PersonaId.IgnacAdult, PersonaId.TerraAdult)
            else -> listOf(PersonaId.Poppy, PersonaId.Seb, PersonaId.Quinn, PersonaId.Anthony)
        }

    /**
     * As a `const`, this is inlined into calling code at compile time, so changing it requires
     * recompiling the modules that read it.
     */
    const val primaryPersonaId = "Poppy"

    /**
     * Re-evaluated on every read; it falls back to the literal when the first persona has no
     * avatar id.
     */
    val avatarId: String
        get() = personas[0].avatarId ?: "poppy"

    /**
     * Must stay below `personaIds`, because object properties initialize top to bottom and an
     * earlier position would hand the generator an uninitialized list.
     */
    val personaVideos: PersonaVideos = VideoNameGenerator().generateNames(personaIds)

    val interactionMode: InteractionMode = InteractionMode.Voice

    // Placeholder persona.
    val secondaryPersona = Persona("111111111111111111111111", "_SECONDARY", "", Gender.NonBinary, null, null, "secondary", null, null, true, TtsConfig.Voice.Audrey.config)

    // Sentinel persona.
    val lastPersona = Persona("ffffffffffffffffffffffff", "_LAST", "", Gender.NonBinary, null, null, "last", null, null, true, TtsConfig.Voice.Audrey.config)

    val audioFormat = AudioFormat()

    /**
     * The list order is the order in which presets are offered. `Custom` and `CustomCz` end every
     * branch, and most branches also include `TestLocal`.
     */
    val presets: List<AppPreset> =
        when (ClientTarget.currentTarget) {
            ClientTargetPreset.TMobileV3 -> listOf(
                AppPreset.TMobileV3,
                AppPreset.TMobileV3Preview,
                AppPreset.TMobileV3Dev,
                AppPreset.RoamingV3,
                AppPreset.RoamingV3Preview,
                AppPreset.DefaultV3,
                AppPreset.DefaultV3Preview,
                AppPreset.DefaultV3Dev,
                AppPreset.Custom,
                AppPreset.CustomCz,
            )
            ClientTargetPreset.Ixsabex -> listOf(
                AppPreset.EngineV3,
                AppPreset.Engine,
                AppPreset.EnginePreview,
            )
            ClientTargetPreset.DFHA -> listOf(
                AppPreset.DFHA,
                AppPreset.DFHAPreview,
                AppPreset.DFHAEN,
                AppPreset.DFHAENPreview,
                AppPreset.DFHASystemTest,
                AppPreset.DFHASystemTestPreview,
                AppPreset.TestLocal,
                AppPreset.Custom,
                AppPreset.CustomCz,
            )
            ClientTargetPreset.TMobile -> listOf(
                AppPreset.TMobile,
                AppPreset.TMobilePreproduction,
                AppPreset.TMobilePreview,
                AppPreset.TMobileDevelopment,
                AppPreset.TMobileEN,
                AppPreset.TMobilePreproductionEN,
                AppPreset.TMobilePreviewEN,
                AppPreset.TMobileDevelopmentEN,
                AppPreset.TMobileSystemTest,
                AppPreset.TMobileSystemTestPreview,
                AppPreset.TestLocal,
                AppPreset.Custom,
                AppPreset.CustomCz,
            )
            ClientTargetPreset.Gaia -> listOf(
                AppPreset.Gaia,
                AppPreset.GaiaPreview,
                AppPreset.GaiaSystemTest,
                AppPreset.GaiaSystemTestPreview,
                AppPreset.TestLocal,
                AppPreset.Custom,
                AppPreset.CustomCz,
            )
            else -> listOf(
                AppPreset.ElysaiPreview,
                AppPreset.Elysai,
                AppPreset.SystemTest,
                AppPreset.SystemTestPreview,
                AppPreset.Custom,
                AppPreset.CustomCz,
            )
        }

    // TMobileV3 defaults to RoamingV3Preview.
    val defaultPreset: AppPreset =
        when (ClientTarget.currentTarget) {
            // This `when` has no `else` and covers six presets, so adding a new target value
            // breaks compilation here until it gets a branch.
            ClientTargetPreset.TMobileV3 -> AppPreset.RoamingV3Preview
            ClientTargetPreset.Ixsabex -> AppPreset.EngineV3
            ClientTargetPreset.DFHA -> AppPreset.DFHA
            ClientTargetPreset.TMobile -> AppPreset.TMobile
            ClientTargetPreset.Gaia -> AppPreset.Gaia
            ClientTargetPreset.Elysai -> AppPreset.Elysai
        }

    /**
     * Derived from `defaultPreset` on each read, so the language follows whichever preset the
     * target defaults to.
     */
    val locale: Locale
        get() = defaultPreset.locale

    val appearance: Appearance = Appearance.System

    val avatarQualityLevel: AvatarQualityLevel = AvatarQualityLevel.Medium

    // Whether the "Loading Modules..." indicator is shown; hidden on the DFHA target.
    val showModulesLoadingIndicator: Boolean =
        ClientTarget.currentTarget != ClientTargetPreset.DFHA

    /**
     * Only the two V3-platform targets render on the device; the other listed targets resolve to
     * streaming, the same as `else`.
     */
    val videoMode: VideoMode =
        when (ClientTarget.currentTarget) {
            ClientTargetPreset.TMobileV3 -> VideoMode.OnDeviceRendering
            ClientTargetPreset.Ixsabex -> VideoMode.OnDeviceRendering
            ClientTargetPreset.DFHA -> VideoMode.Streamed
            ClientTargetPreset.Elysai -> VideoMode.Streamed
            else -> VideoMode.Streamed
        }

    val personaViewTitleVisible: Boolean = ClientTarget.currentTarget == ClientTargetPreset.Elysai

    /**
     * Unlike the `val` properties, this reads the current target on every access. It agrees with
     * them only while the target stays the same as at initialization.
     */
    val platformVersion: PlatformVersion
        get() = when (ClientTarget.currentTarget) {
            ClientTargetPreset.TMobileV3,
            ClientTargetPreset.Ixsabex -> PlatformVersion.V3
            else -> PlatformVersion.V2
        }

    /**
     * Only the exact lowercase string "cs" selects the alternate persona. Null, any other code,
     * and variants such as "CS" or "cs-CZ" all fall through to the default persona.
     */
    fun primaryPersona(language: String? = null): Persona =
        if (language == "cs") Persona("000000000000000000000001", "Jarmila", "", Gender.Female, null, null, "jarmila", null, null, false, TtsConfig.Voice.Gabriela.config)
        else Persona("000000000000000000000000", "Poppy", "", Gender.Female, null, null, "poppy", null, null, false, TtsConfig.Voice.Audrey.config)

    /**
     * Whether the Terms/Consent checkboxes are shown by default; true only for the Elysai target.
     */
    val defaultDisplayTerms: Boolean = ClientTarget.currentTarget == ClientTargetPreset.Elysai
    /**
     * Follows the same single-target rule as `defaultDisplayTerms`; the two flags can only differ
     * if one of these conditions is edited.
     */
    val defaultDisplayConsent: Boolean = ClientTarget.currentTarget == ClientTargetPreset.Elysai

    /**
     * There is one idle loop per persona name, each pointing at a bundled resource of the same
     * naming pattern. A persona added to `PersonaId` needs a matching resource and entry here if
     * it should have a default loop.
     */
    val defaultIdleLoopSeb = SharedRes.files.seb_idle_01aa_xl
    val defaultIdleLoopPoppy = SharedRes.files.poppy_idle_01aa_xl
    val defaultIdleLoopQuinn = SharedRes.files.quinn_idle_01aa_xl
    val defaultIdleLoopJakub = SharedRes.files.jakub_idle_01aa_xl
    val defaultIdleLoopAurora = SharedRes.files.aurora_idle_01aa_xl
    val defaultIdleLoopHannah = SharedRes.files.hannah_idle_01aa_xl
    val defaultIdleLoopLeo = SharedRes.files.leo_idle_01aa_xl
    val defaultIdleLoopEzra = SharedRes.files.ezra_idle_01aa_xl
    val defaultIdleLoopTeodorik = SharedRes.files.teodorik_idle_01aa_xl
    val defaultIdleLoopViola = SharedRes.files.viola_idle_01aa_xl
    val defaultIdleLoopRichard = SharedRes.files.richard_idle_01aa_xl
    val defaultIdleLoopBety = SharedRes.files.bety_idle_01aa_xl
    val defaultIdleLoopTerra = SharedRes.files.terra_idle_01aa_xl
    val defaultIdleLoopIgnac = SharedRes.files.ignac_idle_01aa_xl
    val defaultIdleLoopTerraAdult = SharedRes.files.terraadult_idle_01aa_xl
    val defaultIdleLoopIgnacAdult = SharedRes.files.ignacadult_idle_01aa_xl
    /**
     * Each of these is resolved from `SharedRes.files` when the object initializes, so a resource
     * missing from that generated set fails at compile time rather than at runtime.
     */
    val defaultIdleLoopRoman = SharedRes.files.roman_idle_01aa_xl

    /**
     * When true, the app-key input step is enabled; true only for the Ixsabex target.
     */
    val requiresAppKeyInput: Boolean =
        ClientTarget.currentTarget == ClientTargetPreset.Ixsabex

    /**
     * Preset used when the app-key input step is skipped.
     * RoamingV3Preview for TMobileV3, DefaultV3 otherwise.
     */
    var appKeyInputDefaultPreset: AppPreset =
        if (ClientTarget.currentTarget == ClientTargetPreset.TMobileV3) {
            // Declared as `var`, so code elsewhere can replace the fallback preset at runtime for
            // the rest of the process.
            AppPreset.RoamingV3Preview
        } else {
            AppPreset.DefaultV3
        }

    /**
     * Authentication policy; optional on the V3 targets, disabled elsewhere.
     */
    var authPolicy: AuthPolicy =
        when (ClientTarget.currentTarget) {
            // The two targets that report `PlatformVersion.V3` are the ones with optional
            // authentication; all others get `Disabled`.
            ClientTargetPreset.TMobileV3 -> AuthPolicy.Optional
            ClientTargetPreset.Ixsabex -> AuthPolicy.Optional
            else -> AuthPolicy.Disabled
        }

    /**
     * Persona used by the avatar player by default.
     */
    var defaultAvatarPlayerPersona: PersonaId =
        when (ClientTarget.currentTarget) {
            else -> PersonaId.Richard
        }

    /**
     * Both lists start empty, so code that reads this default must cope with a manifest that has
     * no entries.
     */
    val defaultAvatarManifest: AvatarManifest = AvatarManifest(emptyList(), emptyList())

    /**
     * Controls whether the background image is visible on the AppKey screens.
     * True only for the Ixsabex target.
     */
    val showAppKeyBackgroundImage: Boolean = ClientTarget.currentTarget == ClientTargetPreset.Ixsabex

    /**
     * Base URL for remote resources.
     */
    val resourcesBaseUrl: String = "https://repository.example"

    /**
     * Fixed at initialization for all targets; unlike most settings here, it does not vary by
     * client target.
     */
    val otelUrl: String = "https://otel-collector.example"
}
