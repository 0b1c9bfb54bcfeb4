/*
 * Declares a typed catalogue of localized text for the client. It is grouped into nested
 * interfaces by screen or feature area, and the top-level interface exposes one property per
 * group. Callers reach a string by a two-step path such as settings.title. Each value is a
 * moko-resources ResourceStringDesc, a descriptor that becomes displayable text only when it is
 * resolved against a platform context. The interfaces hold no state and require no call order, but
 * an implementing object must supply every member.
 */
package ai.ixsabex.client.resources

import dev.icerock.moko.resources.desc.ResourceStringDesc

/**
 * There are seven group properties. Adding a group or a member here forces every implementation to
 * define it before the code compiles.
 */
interface Strings {
    val onboarding: Onboarding
    val settings: Settings
    val persona: Persona
    val subscription: Subscription
    val profile: Profile
    val auth: Auth
    val error: Error

    /**
     * Auth and Profile both declare title, but they are distinct members, so each group can carry
     * its own heading text.
     */
    interface Auth {
        val title: ResourceStringDesc
        val logout: ResourceStringDesc
        val login: ResourceStringDesc
    }
    /**
     * Every member here repeats the error prefix even though the group name already scopes it, so
     * callers read error.errorRetry.
     */
    interface Error {
        val errorTitle: ResourceStringDesc
        val errorOutageMessage: ResourceStringDesc
        val errorRetry: ResourceStringDesc
        val errorMicNotAllowed: ResourceStringDesc
        val errorInvalidDomain: ResourceStringDesc
        val errorSocketConnection: ResourceStringDesc
    }
    /**
     * The terms and data-protection steps each pair a title with body text. Decline/accept and
     * dissent/consent are separate pairs, so two different choices can be worded independently.
     */
    interface Onboarding {
        val termsAndConditionsTitle: ResourceStringDesc
        val termsAndConditionsText: ResourceStringDesc
        val dataProtectionTitle: ResourceStringDesc
        val dataProtectionText: ResourceStringDesc
        val decline: ResourceStringDesc
        val accept: ResourceStringDesc
        val dissent: ResourceStringDesc
        val consent: ResourceStringDesc
        val insertYourAppKey: ResourceStringDesc
        val invalidAppKey: ResourceStringDesc
        val youEnteredInvalidAppKey: ResourceStringDesc
    }

    /**
     * These are texts for the conversation screen, including three separate disclaimers (home,
     * network, overload) and a dontShowThisMessage opt-out label.
     */
    interface Persona {
        val home: ResourceStringDesc
        val typeHere: ResourceStringDesc
        val homeDisclaimer: ResourceStringDesc
        val networkDisclaimer: ResourceStringDesc
        val overloadDisclaimer: ResourceStringDesc
        val backToMenu: ResourceStringDesc
        val resume: ResourceStringDesc
        val dontShowThisMessage: ResourceStringDesc
        val choosePrimaryPersona: ResourceStringDesc
    }

    /**
     * Profile has both signIn/signOut, while Auth has login/logout. These are unrelated members,
     * so changing one set does not change the other.
     */
    interface Profile {
        val resetApplication: ResourceStringDesc
        val deviceId: ResourceStringDesc
        val longTapToCopy: ResourceStringDesc
        val copyToClipboard: ResourceStringDesc
        val user: ResourceStringDesc
        val signIn: ResourceStringDesc
        val signOut: ResourceStringDesc
        val title: ResourceStringDesc
    }

    /**
     * This is the largest group; it mixes section headings, toggle labels, confirmation prompts
     * and debug-mode messages.
     */
    interface Settings {
        val title: ResourceStringDesc
        val application: ResourceStringDesc
        val presets: ResourceStringDesc
        val userInterface: ResourceStringDesc
        val defaultInteractionMode: ResourceStringDesc
        val appearance: ResourceStringDesc
        val homeTextInput: ResourceStringDesc
        val requireOnDeviceRecognition: ResourceStringDesc
        val preventDisplaySleep: ResourceStringDesc
        val showExitConversationAlert: ResourceStringDesc
        val showNetworkAlert: ResourceStringDesc
        val onScreenDebug: ResourceStringDesc
        val videoMode: ResourceStringDesc
        val arcQualityLevel: ResourceStringDesc
        val changePersona: ResourceStringDesc
        val subscription: ResourceStringDesc
        val clearCache: ResourceStringDesc
        val preventDisplayTurningOff: ResourceStringDesc
        val feedback: ResourceStringDesc
        val sos: ResourceStringDesc
        val report: ResourceStringDesc
        val version: ResourceStringDesc
        val buildNumber: ResourceStringDesc
        val support: ResourceStringDesc
        val about: ResourceStringDesc
        val openPermissionSettings: ResourceStringDesc
        val redownloadAssets: ResourceStringDesc
        val micPermissionDenied: ResourceStringDesc
        val downloadedNecessaryAssets: ResourceStringDesc
        val streamedVideosPrefetch: ResourceStringDesc
        val v3: ResourceStringDesc
        val asr: ResourceStringDesc
        val initialCommand: ResourceStringDesc
        val done: ResourceStringDesc
        val asrLocale: ResourceStringDesc
        val restartRequired: ResourceStringDesc
        val restart: ResourceStringDesc
        val debugClicksRemaining: ResourceStringDesc
        val debugAlreadyActivated: ResourceStringDesc
        val debugActivated: ResourceStringDesc
        val privacyPolicy: ResourceStringDesc
        /**
         * Both URL members are typed as ResourceStringDesc like the labels, so they are resolved
         * through the same resource lookup as every other entry.
         */
        val privacyPolicyUrl: ResourceStringDesc
        val dataProtection: ResourceStringDesc
        val dataProtectionUrl: ResourceStringDesc
        /**
         * Nothing here ties these three labels to a value type. A new video mode needs a new
         * member added here by hand.
         */
        val videoModeNone: ResourceStringDesc
        val videoModeStreamed: ResourceStringDesc
        val videoModeOnDevice: ResourceStringDesc
        val engineUrl: ResourceStringDesc
        val applicationKey: ResourceStringDesc
        val changeOtelUrl: ResourceStringDesc
    }

    /**
     * Subscription.subscription is separate from Settings.subscription, so the two can hold
     * different text.
     */
    interface Subscription {
        val subscription: ResourceStringDesc
        val subscriptionPurchasesDisabled: ResourceStringDesc
        val subscriptionPurchaseFailed: ResourceStringDesc
        val subscriptionPurchaseSuccess: ResourceStringDesc
    }
}
