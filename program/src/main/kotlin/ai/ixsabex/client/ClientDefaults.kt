/*
 * Holds the client's fixed settings for the build target that ClientTarget.currentTarget reports:
 * the persona list, the selectable app presets and the default one, video mode, sign-in policy and
 * several on/off flags. Most values are picked by a when over the target. They are computed once,
 * when the object is first touched. The var fields can be reassigned later. getLocale and
 * getAvatarId read from defaultPreset and personas, so they follow the same target choice.
 */
package ai.ixsabex.client

import ai.ixsabex.Defaults
import ai.ixsabex.SharedRes
import ai.ixsabex.channel.item.PersonaItem
import ai.ixsabex.channel.model.Gender
import ai.ixsabex.channel.model.Persona
import ai.ixsabex.client.auth.AuthPolicy
import ai.ixsabex.client.auth.OAuth2Client
import ai.ixsabex.client.avatar.AvatarQualityLevel
import ai.ixsabex.client.model.Appearance
import ai.ixsabex.client.model.AvatarManifest
import ai.ixsabex.client.model.InteractionMode
import ai.ixsabex.client.model.PersonaId
import ai.ixsabex.client.speech.DuplexMode
import ai.ixsabex.model.TtsConfig
import ai.ixsabex.util.Locale
import ai.ixsabex.util.ZoneId
import ai.ixsabex.video.VideoMode
import dev.icerock.moko.resources.FileResource

object ClientDefaults {

    val zoneId: ZoneId = Defaults.zoneId

    /**
     * Each branch yields exactly one persona, and only the name and avatarId change. The else
     * branch covers Ixsabex and Elysai, the targets not named above, and both get Poppy. Because
     * the list is never empty, getAvatarId can safely index element 0.
     */
    val personas: List<PersonaItem> = when (ClientTarget.currentTarget) {
        ClientTargetPreset.DFHA -> listOf(
            PersonaItem(
                id = "000000000000000000000000",
                name = "Jakub",
                avatarId = "jakub"
            )
        )
        ClientTargetPreset.TMobile, ClientTargetPreset.TMobileV3 -> listOf(
            PersonaItem(
                id = "000000000000000000000000",
                name = "Teodorik",
                avatarId = "teodorik"
            )
        )
        ClientTargetPreset.Gaia -> listOf(
            PersonaItem(
                id = "000000000000000000000000",
                name = "TerraAdult",
                avatarId = "terraadult"
            )
        )
        else -> listOf(
            PersonaItem(
                id = "000000000000000000000000",
                name = "Poppy",
                avatarId = "poppy"
            )
        )
    }

    /**
     * Depends only on the language argument, never on the build target. Only an exact,
     * case-sensitive "cs" selects Jarmila with the Gabriela voice. Null, "en", "CS" or "cs-CZ" all
     * fall through to Poppy with the Audrey voice.
     */
    fun primaryPersona(language: String? = null): Persona = if (language == "cs") Persona(
        "000000000000000000000001",
        "Jarmila",
        "",
        Gender.Female,
        null,
        null,
        "jarmila",
        null,
        null,
        false,
        TtsConfig.Voice.Gabriela.config
    ) else Persona(
        "000000000000000000000000",
        "Poppy",
        "",
        Gender.Female,
        null,
        null,
        "poppy",
        null,
        null,
        false,
        TtsConfig.Voice.Audrey.config
    )

    val introVideo: FileResource = SharedRes.files.t_assistant_intro_video

    /**
     * The list order is the order the presets are offered in. Custom and CustomCz are in every
     * list except Ixsabex's. TestLocal appears only for DFHA, TMobile and Gaia. The else branch is
     * reached only by Elysai.
     */
    val presets: List<AppPreset> = when (ClientTarget.currentTarget) {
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
            AppPreset.CustomCz
        )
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
            AppPreset.CustomCz
        )
        ClientTargetPreset.Gaia -> listOf(
            AppPreset.Gaia,
            AppPreset.GaiaPreview,
            AppPreset.GaiaSystemTest,
            AppPreset.GaiaSystemTestPreview,
            AppPreset.TestLocal,
            AppPreset.Custom,
            AppPreset.CustomCz
        )
        ClientTargetPreset.Ixsabex -> listOf(
            AppPreset.EngineV3,
            AppPreset.Engine,
            AppPreset.EnginePreview
        )
        else -> listOf(
            AppPreset.ElysaiPreview,
            AppPreset.Elysai,
            AppPreset.SystemTest,
            AppPreset.SystemTestPreview,
            AppPreset.Custom,
            AppPreset.CustomCz
        )
    }

    /**
     * This when has no else branch, so it must name every ClientTargetPreset value, and adding a
     * target fails to compile here first. Each default is also a member of that target's presets
     * list. For example, TMobileV3 defaults to RoamingV3Preview, not TMobileV3.
     */
    val defaultPreset: AppPreset = when (ClientTarget.currentTarget) {
        ClientTargetPreset.DFHA -> AppPreset.DFHA
        ClientTargetPreset.TMobile -> AppPreset.TMobile
        ClientTargetPreset.TMobileV3 -> AppPreset.RoamingV3Preview
        ClientTargetPreset.Gaia -> AppPreset.Gaia
        ClientTargetPreset.Ixsabex -> AppPreset.EngineV3
        ClientTargetPreset.Elysai -> AppPreset.Elysai
    }

    /**
     * Terms and consent screens are on by default only for the Elysai target.
     */
    val defaultDisplayTerms = ClientTarget.currentTarget == ClientTargetPreset.Elysai
    val defaultDisplayConsent = ClientTarget.currentTarget == ClientTargetPreset.Elysai

    val interactionMode = InteractionMode.Voice
    val appearance = Appearance.System
    val avatarQualityLevel = AvatarQualityLevel.Medium
    /**
     * Only TMobileV3 and Ixsabex render the avatar on the device; every other target streams
     * video.
     */
    val videoMode = when (ClientTarget.currentTarget) {
        ClientTargetPreset.DFHA -> VideoMode.Streamed
        ClientTargetPreset.TMobileV3 -> VideoMode.OnDeviceRendering
        ClientTargetPreset.Ixsabex -> VideoMode.OnDeviceRendering
        ClientTargetPreset.Elysai -> VideoMode.Streamed
        else -> VideoMode.Streamed
    }
    /**
     * Like the flags beside it, this is a plain equality test against a single target. The persona
     * title shows only for Elysai, while app-key input and its background image apply only to
     * Ixsabex.
     */
    val personaViewTitleVisible = ClientTarget.currentTarget == ClientTargetPreset.Elysai
    val requiresAppKeyInput = ClientTarget.currentTarget == ClientTargetPreset.Ixsabex
    /**
     * TMobileV3 gets RoamingV3Preview and every other target gets DefaultV3. Because this is a
     * var, the chosen value can be replaced after startup.
     */
    var appKeyInputDefaultPreset: AppPreset = if (ClientTarget.currentTarget == ClientTargetPreset.TMobileV3) AppPreset.RoamingV3Preview else AppPreset.DefaultV3
    /**
     * Only TMobileV3 requires sign-in and only Ixsabex offers it as optional; every other
     * target has auth disabled.
     */
    var authPolicy = when (ClientTarget.currentTarget) {
        ClientTargetPreset.TMobileV3 -> AuthPolicy.Required
        ClientTargetPreset.Ixsabex -> AuthPolicy.Optional
        else -> AuthPolicy.Disabled
    }
    var defaultAvatarPlayerPersona = PersonaId.Richard
    val defaultAvatarManifest = AvatarManifest(emptyList(), emptyList())
    val duplexMode = DuplexMode.OnDevice
    /**
     * Only TMobileV3 turns this on, and it is what decides whether introVideo is played.
     */
    val showIntroVideo = ClientTarget.currentTarget == ClientTargetPreset.TMobileV3
    var resourcesBaseUrl = "https://repository.vendor.example"
    val otelUrl = "https://otel-collector.vendor.example"  // Base OTEL collector URL
    val showAppKeyBackgroundImage = ClientTarget.currentTarget == ClientTargetPreset.Ixsabex
    /**
     * A public client with no secret that requests only the openid scope; all endpoints share one
     * realm base. Used by the presets with no sign-in settings of their own.
     */
    var authSettings = OAuth2Client.OAuth2ClientSettings(
        authorization_endpoint = "https://auth.vendor.example/realms/app/protocol/openid-connect/auth",
        client_id = "mobile",
        client_secret = null,
        token_endpoint = "https://auth.vendor.example/realms/app/protocol/openid-connect/token",
        logout_endpoint = "https://auth.vendor.example/realms/app/protocol/openid-connect/logout",
        userinfo_endpoint = "https://auth.vendor.example/realms/app/protocol/openid-connect/userinfo",
        redirect_uri = "https://vendor.example/",
        issuer = "https://auth.vendor.example/realms/app",
        scope = "openid"
    )

    /**
     * Returns the locale of the target's default preset; for a DFHA build this is AppPreset.DFHA's
     * locale.
     */
    fun getLocale(): Locale = defaultPreset.locale
    /**
     * The "poppy" fallback is used only when the first persona's avatarId is null.
     */
    fun getAvatarId(): String = personas[0].avatarId ?: "poppy"
}
