/*
 * Supplies the default user-facing text for every section of the client as moko-resources string
 * descriptions, one nested implementation per section of the Strings interface. Each section
 * property maps to exactly one key in SharedRes.strings, and no text is loaded here: every getter
 * only builds a ResourceStringDesc, which the UI later resolves against the platform locale.
 * StringsDefault hands out the section implementations, most of them singleton objects, while
 * PersonaDefault is an open class created anew on each read. Because both StringsDefault and
 * PersonaDefault are open, a subclass can replace a whole section or single persona entries and
 * inherit everything else unchanged.
 */
package ai.ixsabex.client.resources.default

import ai.ixsabex.SharedRes
import ai.ixsabex.client.resources.Strings
import dev.icerock.moko.resources.desc.Resource
import dev.icerock.moko.resources.desc.ResourceStringDesc
import dev.icerock.moko.resources.desc.StringDesc

/**
 * Each section getter is evaluated again on every read. For the sections backed by an object, it
 * returns the same singleton every time. Overriding one of these getters in a subclass swaps that
 * entire section for any code that reads it through this Strings instance.
 */
open class StringsDefault : Strings {

    /**
     * An abstract member added to Strings.Onboarding, or to any other section interface, must also
     * be overridden in the matching object below. Otherwise compilation fails, because these
     * objects are not abstract.
     */
    override val onboarding: Strings.Onboarding
        get() = StringsDefault.OnboardingDefault
    override val settings: Strings.Settings
        get() = StringsDefault.SettingsDefault
    /**
     * Unlike the other sections, persona builds a new PersonaDefault on every read, so two reads
     * give two distinct instances. Compare entries rather than section identity. Since
     * PersonaDefault is open, a StringsDefault subclass can return a subclass of it that overrides
     * only some persona texts.
     */
    override val persona: Strings.Persona
        get() = StringsDefault.PersonaDefault()
    override val home: Strings.Home
        get() = StringsDefault.HomeDefault
    override val subscription: Strings.Subscription
        get() = StringsDefault.SubscriptionDefault
    override val profile: Strings.Profile
        get() = StringsDefault.ProfileDefault
    override val auth: Strings.Auth
        get() = StringsDefault.AuthDefault
    override val modals: Strings.Modals
        get() = StringsDefault.ModalsDefault
    override val error: Strings.Error
        get() = StringsDefault.ErrorDefault
    override val network: Strings.Network
        get() = StringsDefault.NetworkDefault

    /**
     * Consent-screen and app-key prompt texts. Each getter creates a new ResourceStringDesc per
     * read. ResourceStringDesc is a data class over its resource, so two reads of the same entry
     * still compare equal.
     */
    object OnboardingDefault : Strings.Onboarding {

        /**
         * Nothing is resolved here. The language used is the locale in effect when the caller
         * converts the description into text, not the locale at the time of the read.
         */
        override val termsAndConditionsTitle: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.onboarding_terms_and_conditions_title)
        override val termsAndConditionsText: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.onboarding_terms_and_conditions_text)
        override val dataProtectionTitle: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.onboarding_data_protection_title)
        override val dataProtectionText: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.onboarding_data_protection_text)
        /**
         * decline/accept and dissent/consent are two separate pairs with four distinct keys.
         * Rewording one pair in the resources leaves the other untouched.
         */
        override val decline: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.onboarding_decline)
        override val accept: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.onboarding_accept)
        override val dissent: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.onboarding_dissent)
        override val consent: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.onboarding_consent)
        /**
         * The three app-key entries read keys without the onboarding_ prefix. SharedRes.strings
         * exposes one property per key, so renaming any of these keys in the resource file breaks
         * compilation here until the reference is updated.
         */
        override val insertYourAppKey: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.insert_your_app_key)
        override val invalidAppKey: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.invalid_app_key)
        override val youEnteredInvalidAppKey: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.you_entered_invalid_app_key)

    }

    /**
     * Settings screen labels. Several entries reuse keys owned by other areas, such as
     * subscription and the onboarding link names and URLs. Editing those resource texts therefore
     * changes more than one screen.
     */
    object SettingsDefault : Strings.Settings {
        override val title: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_title)
        override val application: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_application)
        /**
         * presets reads the singular key settings_preset.
         */
        override val presets: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_preset)
        override val userInterface: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_user_interface)
        override val defaultInteractionMode: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_default_interaction_mode)
        override val appearance: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_appearance)
        override val homeTextInput: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_home_text_input)
        override val requireOnDeviceRecognition: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_require_on_device_recognition)
        override val preventDisplaySleep: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_prevent_display_sleep)
        override val showExitConversationAlert: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_show_exit_conversation_alert)
        override val showNetworkAlert: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_show_network_alert)
        override val onScreenDebug: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_on_screen_debug)
        override val showAppKeyEntry: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_show_app_key_entry)
        override val videoMode: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_video_mode)
        override val arcQualityLevel: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_arc_quality_level)
        override val changePersona: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_change_persona)
        /**
         * Shares the subscription key with SubscriptionDefault.subscription, so the settings row
         * and the subscription section always show identical text.
         */
        override val subscription: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.subscription)
        override val clearCache: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_clear_cache)
        /**
         * Reads settings_prevent_display_sleep, the same key as preventDisplaySleep, so both
         * labels render the same text in every locale. Different wording for the two would require
         * a separate resource key.
         */
        override val preventDisplayTurningOff: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_prevent_display_sleep)
        override val feedback: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_feedback)
        override val sos: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_sos)
        override val report: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_report)
        override val version: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_version)
        override val buildNumber: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_build_number)
        override val support: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_support)
        override val about: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_about)
        override val openPermissionSettings: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_open_permissions)
        override val permissionsNeededTitle: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_permissions_needed_title)
        override val permissionsNeededText: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_permissions_needed_text)
        override val redownloadAssets: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_redownload_assets)
        /**
         * mic_permission_denied and downloaded_necessary_assets carry no settings_ prefix and are
         * looked up under those exact names.
         */
        override val micPermissionDenied: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.mic_permission_denied)
        override val downloadedNecessaryAssets: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.downloaded_necessary_assets)
        override val streamedVideosPrefetch: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_streamed_videos_prefetch)
        override val v3: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_v3)
        override val asr: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_asr)
        override val initialCommand: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_initial_command)
        override val done: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_done)
        override val asrLocale: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_asr_locale)
        override val restartRequired: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_restart_required)
        override val restart: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_restart)
        /**
         * Like every entry in this class, these are ResourceStringDesc values with no format
         * arguments, so the stored resource text is shown exactly as written, with no
         * substitution.
         */
        override val debugClicksRemaining: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_debug_clicks_remaining)
        override val debugAlreadyActivated: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_debug_already_activated)
        override val debugActivated: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_debug_activated)
        /**
         * privacyPolicy reads the onboarding terms-and-conditions name key, and privacyPolicyUrl
         * reads its url key. dataProtection and dataProtectionUrl likewise read the onboarding
         * data-protection keys. The settings links and the onboarding texts therefore share one
         * source.
         */
        override val privacyPolicy: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.onboarding_terms_and_conditions_name)
        /**
         * The URL is itself a localized string resource, so each locale can carry its own address.
         * A caller has to resolve the description to a plain string before using it as a link.
         */
        override val privacyPolicyUrl: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.onboarding_terms_and_conditions_url)
        override val dataProtection: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.onboarding_data_protection_name)
        override val dataProtectionUrl: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.onboarding_data_protection_url)
        /**
         * The three video mode labels (none, streamed, on-device) each have their own key. The
         * settings_video_mode key above is the heading, not one of the options.
         */
        override val videoModeNone: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_video_mode_none)
        override val videoModeStreamed: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_video_mode_streamed)
        override val videoModeOnDevice: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_video_mode_on_device)
        override val engineUrl: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_engine_url)
        override val applicationKey: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_application_key)
        /**
         * The duplex entries follow the same pattern: a toggle label, a mode heading, one label
         * per mode (streamed, on-device) and a force-output label, each backed by its own
         * settings_duplex_ key.
         */
        override val duplexEnabled: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_duplex_enabled)
        override val duplexMode: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_duplex_mode)
        override val duplexModeStreamed: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_duplex_mode_streamed)
        override val duplexModeOnDevice: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_duplex_mode_on_device)
        override val duplexForceOutput: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_duplex_force_output)
        override val changeOtelUrl: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.settings_change_otel_url)

    }

    /**
     * An open class rather than an object, constructed anew by StringsDefault.persona on every
     * read. It holds no state, so extra instances cost only an allocation. A subclass can override
     * single entries, such as introduction, and keep the rest.
     */
    open class PersonaDefault : Strings.Persona {
        override val home: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.persona_home)
        /**
         * typeHere reads the unprefixed key type_here, and choosePrimaryPersona reads
         * choose_primary_persona. All other persona entries use the persona_ prefix.
         */
        override val typeHere: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.type_here)
        override val homeDisclaimer: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.persona_home_disclaimer)
        override val networkDisclaimer: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.persona_network_disclaimer)
        override val overloadDisclaimer: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.persona_overload_disclaimer)
        override val backToMenu: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.persona_back_to_menu)
        override val resume: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.persona_resume)
        override val dontShowThisMessage: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.persona_dont_show_this_message)
        override val choosePrimaryPersona: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.choose_primary_persona)
        /**
         * startSpeaking, searchInConversation and the chat cancel/done entries are fixed labels.
         * Nothing here varies with conversation state, so any switching between them is done by
         * the caller.
         */
        override val startSpeaking: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.persona_start_speaking)
        override val searchInConversation: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.persona_search_in_conversation)
        override val chatCancel: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.persona_chat_cancel)
        override val chatDone: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.persona_chat_done)

        /**
         * The home disclaimer is split into a title (homeDisclaimer), a body (homeDisclaimerText)
         * and yes/no answers. Each part has its own key and can be translated and reworded
         * independently.
         */
        override val introduction: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.persona_introduction)
        override val homeDisclaimerText: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.persona_home_disclaimer_text)
        override val homeDisclaimerYes: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.persona_home_disclaimer_yes)
        override val homeDisclaimerNo: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.persona_home_disclaimer_no)
    }

    /**
     * Home screen texts. title and titleAlt are two distinct keys, and nothing in this object
     * chooses between them; that choice belongs to the caller.
     */
    object HomeDefault : Strings.Home {
        override val title: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.home_title)
        override val titleAlt: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.home_title_alt)
        override val subtitle: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.home_subtitle)
        override val startConversation: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.home_start_conversation)
        override val historyOfConversations: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.home_history_of_conversations)
    }

    /**
     * Subscription texts. The subscription entry shares its key with SettingsDefault.subscription.
     * The purchase outcome entries (disabled, failed, success) are static messages and carry no
     * error detail or product data.
     */
    object SubscriptionDefault : Strings.Subscription {
        override val subscription: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.subscription)

        override val subscriptionPurchasesDisabled: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.subscription_purchases_disabled)

        override val subscriptionPurchaseFailed: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.subscription_purchase_failed)

        override val subscriptionPurchaseSuccess: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.subscription_purchase_success)

    }

    /**
     * Profile screen texts. deviceId and the copy hints are labels only; no identifier value is
     * held or formatted in this object.
     */
    object ProfileDefault : Strings.Profile {
        override val resetApplication: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.profile_reset_application)
        override val deviceId: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.profile_device_id)
        override val longTapToCopy: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.profile_long_tap_to_copy)
        override val copyToClipboard: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.profile_copy_to_clipboard)
        override val user: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.profile_user)
        override val signIn: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.profile_sign_in)
        override val signOut: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.profile_sign_out)
        override val title: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.profile_title)
        override val edit: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.profile_edit)
    }

    /**
     * Authentication texts. required and requiredLogin are separate keys, so the short and the
     * login-specific wording can differ.
     */
    object AuthDefault : Strings.Auth {
        override val title: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.auth_title)
        override val logout: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.auth_logout)
        override val login: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.auth_login)
        override val notLoggedIn: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.auth_not_logged_in)
        override val welcome: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.auth_welcome)
        override val required: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.auth_required)
        override val requiredLogin: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.auth_required_login)
    }

    /**
     * Modal dialog texts, grouped by key prefix into order, call and profile dialogs. orderTotal
     * is a label only; no amount is inserted into it here.
     */
    object ModalsDefault : Strings.Modals {
        override val orderSummaryTitle: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.modal_order_summary_title)
        override val orderTotal: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.modal_order_total)
        override val orderCancel: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.modal_order_cancel)
        override val orderSubmit: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.modal_order_submit)
        override val callText: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.modal_call_text)
        override val callCancel: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.modal_call_cancel)
        override val callSubmit: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.modal_call_submit)
        override val profileTitle: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.modal_profile_title)
        override val profileName: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.modal_profile_name)
        override val profileNotFilled: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.modal_profile_not_filled)
        override val profileGender: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.modal_profile_gender)
        /**
         * profileGenderMale and profileGenderFemale are the only two gender option labels this
         * section provides.
         */
        override val profileGenderMale: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.modal_profile_gender_male)
        override val profileGenderFemale: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.modal_profile_gender_female)
        override val profileSubmit: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.modal_profile_submit)
        /**
         * profileInvalidNickname is a fixed message with no arguments, so it cannot name the
         * rejected nickname.
         */
        override val profileInvalidNickname: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.modal_profile_invalid_nickname)
    }

    /**
     * Two network texts, warning and error, each backed by one key under the network_ prefix.
     */
    object NetworkDefault : Strings.Network {
        override val networkWarning: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.network_warning)
        override val networkError: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.network_error)
    }

    /**
     * Error texts for outage, retry, microphone, domain and socket failures. errorMicNotAllowed
     * uses a different key from SettingsDefault.micPermissionDenied, so the error dialog and the
     * settings screen can word the same microphone case differently.
     */
    object ErrorDefault : Strings.Error {
        override val errorTitle: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.error_title)
        override val errorOutageMessage: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.error_outage_message)
        override val errorRetry: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.error_retry)
        override val errorMicNotAllowed: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.error_mic_not_allowed)
        override val errorInvalidDomain: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.error_invalid_domain)
        override val errorSocketConnection: ResourceStringDesc
            get() = StringDesc.Resource(SharedRes.strings.error_socket_connection)
    }
}
