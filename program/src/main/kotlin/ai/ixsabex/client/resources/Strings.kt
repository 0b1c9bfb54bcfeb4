/*
 * Defines the localized text catalogue as a tree of interfaces. The root exposes one property per
 * feature group, and each nested interface lists that group's texts as moko-resources
 * ResourceStringDesc values. A ResourceStringDesc wraps one string resource and becomes text for
 * the current locale only when it is resolved, so these values are passed around instead of plain
 * strings. Nothing here has a default, so an implementation must supply every group and every
 * entry.
 */
package ai.ixsabex.client.resources

import dev.icerock.moko.resources.desc.ResourceStringDesc

/**
 * A text is reached in two steps, group then entry (for example settings.title or profile.title),
 * so several groups can reuse short names such as title without clashing.
 */
interface Strings {
    val onboarding: Onboarding
    val settings: Settings
    val persona: Persona
    val home: Home
    val subscription: Subscription
    val profile: Profile
    val auth: Auth
    val modals: Modals
    /**
     * Inside Strings, the nested Error interface takes precedence over the default-imported
     * kotlin.Error. Code in this scope that means the standard class must write kotlin.Error.
     */
    val error: Error
    val network: Network

    interface Onboarding {
        val termsAndConditionsTitle: ResourceStringDesc
        val termsAndConditionsText: ResourceStringDesc
        val dataProtectionTitle: ResourceStringDesc
        val dataProtectionText: ResourceStringDesc
        /**
         * Refusal and approval labels come in two separate pairs, decline with accept and dissent
         * with consent, and an implementation must supply all four.
         */
        val decline: ResourceStringDesc
        val accept: ResourceStringDesc
        val dissent: ResourceStringDesc
        val consent: ResourceStringDesc
        val insertYourAppKey: ResourceStringDesc
        val invalidAppKey: ResourceStringDesc
        val youEnteredInvalidAppKey: ResourceStringDesc
    }

    interface Auth {
        val title: ResourceStringDesc
        val logout: ResourceStringDesc
        val login: ResourceStringDesc
        val notLoggedIn: ResourceStringDesc
        val welcome: ResourceStringDesc
        val required: ResourceStringDesc
        val requiredLogin: ResourceStringDesc
    }

    interface Error {
        val errorTitle: ResourceStringDesc
        val errorOutageMessage: ResourceStringDesc
        val errorRetry: ResourceStringDesc
        val errorMicNotAllowed: ResourceStringDesc
        val errorInvalidDomain: ResourceStringDesc
        val errorSocketConnection: ResourceStringDesc
    }

    interface Home {
        val title: ResourceStringDesc
        val titleAlt: ResourceStringDesc
        val subtitle: ResourceStringDesc
        val startConversation: ResourceStringDesc
        val historyOfConversations: ResourceStringDesc
    }

    /**
     * Three sets of entries share this one group and are told apart only by their order, call and
     * profile prefixes. There is no further nesting per modal.
     */
    interface Modals {
        val orderSummaryTitle: ResourceStringDesc
        val orderTotal: ResourceStringDesc
        val orderCancel: ResourceStringDesc
        val orderSubmit: ResourceStringDesc
        val callText: ResourceStringDesc
        val callCancel: ResourceStringDesc
        val callSubmit: ResourceStringDesc
        val profileTitle: ResourceStringDesc
        val profileName: ResourceStringDesc
        val profileNotFilled: ResourceStringDesc
        val profileGender: ResourceStringDesc
        val profileGenderMale: ResourceStringDesc
        val profileGenderFemale: ResourceStringDesc
        val profileSubmit: ResourceStringDesc
        val profileInvalidNickname: ResourceStringDesc
    }

    interface Network {
        val networkWarning: ResourceStringDesc
        val networkError: ResourceStringDesc
    }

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
        val startSpeaking: ResourceStringDesc
        val searchInConversation: ResourceStringDesc
        val chatCancel: ResourceStringDesc
        val chatDone: ResourceStringDesc
        val introduction: ResourceStringDesc
        /**
         * These three entries and homeDisclaimer above are separate values. The disclaimer text
         * and its yes and no labels are therefore translated and changed independently.
         */
        val homeDisclaimerText: ResourceStringDesc
        val homeDisclaimerYes: ResourceStringDesc
        val homeDisclaimerNo: ResourceStringDesc
    }

    interface Profile {
        val resetApplication: ResourceStringDesc
        val deviceId: ResourceStringDesc
        val longTapToCopy: ResourceStringDesc
        val copyToClipboard: ResourceStringDesc
        val user: ResourceStringDesc
        val signIn: ResourceStringDesc
        val signOut: ResourceStringDesc
        val title: ResourceStringDesc
        val edit: ResourceStringDesc
    }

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
        val showAppKeyEntry: ResourceStringDesc
        val videoMode: ResourceStringDesc
        val arcQualityLevel: ResourceStringDesc
        val changePersona: ResourceStringDesc
        /**
         * This subscription entry is distinct from the one in the Subscription group. Both must be
         * supplied, and they can hold different text.
         */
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
        val permissionsNeededText: ResourceStringDesc
        val permissionsNeededTitle: ResourceStringDesc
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
        /**
         * A ResourceStringDesc carries no format arguments, so these debug entries cannot hold a
         * click count themselves. Any number must be added by the caller.
         */
        val debugClicksRemaining: ResourceStringDesc
        val debugAlreadyActivated: ResourceStringDesc
        val debugActivated: ResourceStringDesc
        val privacyPolicy: ResourceStringDesc
        /**
         * Links are kept as localizable text rather than constants, so each URL comes from the
         * string resources and can be set per locale.
         */
        val privacyPolicyUrl: ResourceStringDesc
        val dataProtection: ResourceStringDesc
        val dataProtectionUrl: ResourceStringDesc
        /**
         * The three video mode names are labels only. Nothing here links a label to a mode value,
         * so their order and meaning are set by the code that uses them.
         */
        val videoModeNone: ResourceStringDesc
        val videoModeStreamed: ResourceStringDesc
        val videoModeOnDevice: ResourceStringDesc
        val engineUrl: ResourceStringDesc
        val applicationKey: ResourceStringDesc
        val duplexEnabled: ResourceStringDesc
        val duplexMode: ResourceStringDesc
        /**
         * The duplex mode labels mirror the streamed and on-device pair used for video mode. Like
         * those, they carry no mode value of their own.
         */
        val duplexModeStreamed: ResourceStringDesc
        val duplexModeOnDevice: ResourceStringDesc
        val duplexForceOutput: ResourceStringDesc
        val changeOtelUrl: ResourceStringDesc
    }

    /**
     * Purchase outcome texts cover the disabled, failed and success cases. A new outcome needs its
     * own entry, since nothing here falls back to a default text.
     */
    interface Subscription {
        val subscription: ResourceStringDesc
        val subscriptionPurchasesDisabled: ResourceStringDesc
        val subscriptionPurchaseFailed: ResourceStringDesc
        val subscriptionPurchaseSuccess: ResourceStringDesc
    }
}
