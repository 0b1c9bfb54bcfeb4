/*
 * Gathers the program's strings, images, fonts, files and colours into one Kotlin object, so
 * callers name a typed property instead of a raw key or path. Each nested container implements the
 * moko-resources ResourceContainer interface and exposes the class loader that loaded SharedRes.
 * Strings pair that loader with one shared bundle path and a key; images, fonts and files pair it
 * with a path under the resource root; colours are built from literal values and use no loader.
 * Nested objects are initialised on first access, and inside each one properties are built top to
 * bottom, so the loader must stay the first property.
 */
package ai.ixsabex

import dev.icerock.moko.graphics.Color
import dev.icerock.moko.resources.AssetResource
import dev.icerock.moko.resources.ColorResource
import dev.icerock.moko.resources.FileResource
import dev.icerock.moko.resources.FontResource
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.PluralsResource
import dev.icerock.moko.resources.ResourceContainer
import dev.icerock.moko.resources.StringResource

/**
 * The outer object holds only the two private bundle paths. The nested containers can read
 * stringsBundle directly because Kotlin lets a nested object reach private members of its
 * enclosing object. Touching any nested container first initialises SharedRes, so these paths are
 * set before any entry is built.
 */
object SharedRes {

    /**
     * Every StringResource in the strings container passes this same path, so moving or renaming
     * the bundle files means changing only this value. The path carries no locale part; which
     * translation is read is settled when a string is looked up, not here.
     */
    private val stringsBundle: String = "localization/aipromethist_mokoBundle"
    private val pluralsBundle: String = "localization/aipromethist_mokoPluralsBundle"

    /**
     * Each entry is built once, when this object is first touched, and then shared by all callers.
     * The key string in each call is spelled the same as its property name, and that string is the
     * only link to the bundle files. Changing a key without editing the bundles leaves the
     * property pointing at a missing key, and nothing in this object checks that a key exists.
     */
    object strings : ResourceContainer<StringResource>  {
        /**
         * Must stay above every entry. Kotlin initialises object properties in declaration order,
         * so an entry declared before this line would receive a null loader. The same rule holds
         * in the images, fonts and files containers.
         */
        override val resourcesClassLoader: ClassLoader = SharedRes::class.java.classLoader

        /**
         * Example of the pattern used by every entry below: the bundle path comes from
         * stringsBundle, the loader from the line above, and the key
         * onboarding_terms_and_conditions_title is looked up in that bundle. Splitting the call
         * over two lines is layout only.
         */
        val onboarding_terms_and_conditions_title= StringResource(
            resourcesClassLoader, stringsBundle, "onboarding_terms_and_conditions_title")
        val onboarding_terms_and_conditions_text= StringResource(
            resourcesClassLoader, stringsBundle, "onboarding_terms_and_conditions_text")
        val onboarding_data_protection_title= StringResource(
            resourcesClassLoader, stringsBundle, "onboarding_data_protection_title")
        val onboarding_data_protection_text= StringResource(
            resourcesClassLoader, stringsBundle, "onboarding_data_protection_text")
        val onboarding_terms_and_conditions_name= StringResource(
            resourcesClassLoader, stringsBundle, "onboarding_terms_and_conditions_name")
        val onboarding_data_protection_name= StringResource(
            resourcesClassLoader, stringsBundle, "onboarding_data_protection_name")
        /**
         * The link target is stored as a translatable string rather than a constant, so the
         * address used is whatever the bundle supplies for the active locale. The same holds for
         * the data protection link two entries below.
         */
        val onboarding_terms_and_conditions_url= StringResource(
            resourcesClassLoader, stringsBundle, "onboarding_terms_and_conditions_url")
        val onboarding_data_protection_url= StringResource(
            resourcesClassLoader, stringsBundle, "onboarding_data_protection_url")
        val onboarding_decline = StringResource(resourcesClassLoader, stringsBundle, "onboarding_decline")
        val onboarding_accept = StringResource(resourcesClassLoader, stringsBundle, "onboarding_accept")
        /**
         * onboarding_dissent and onboarding_consent are distinct keys from onboarding_decline and
         * onboarding_accept, so each pair is translated on its own even where the wording matches.
         */
        val onboarding_dissent= StringResource(
            resourcesClassLoader, stringsBundle, "onboarding_dissent")
        val onboarding_consent= StringResource(
            resourcesClassLoader, stringsBundle, "onboarding_consent")

        // StringResource for App Key entry screen
        val insert_your_app_key = StringResource(
            resourcesClassLoader, stringsBundle, "insert_your_app_key")
        val invalid_app_key = StringResource(
            resourcesClassLoader, stringsBundle, "invalid_app_key")
        val you_entered_invalid_app_key = StringResource(
            resourcesClassLoader, stringsBundle, "you_entered_invalid_app_key")

        //StringResources for Settings
        val settings_title  = StringResource(resourcesClassLoader, stringsBundle, "settings_title")
        /**
         * The settings entries here are written as single-line calls but take the same three
         * arguments as the multi-line ones; line layout has no effect on the resource.
         */
        val settings_application = StringResource(resourcesClassLoader, stringsBundle, "settings_application")
        val settings_preset = StringResource(resourcesClassLoader, stringsBundle, "settings_preset")
        val settings_user_interface = StringResource(resourcesClassLoader, stringsBundle, "settings_user_interface")
        val settings_default_interaction_mode = StringResource(resourcesClassLoader, stringsBundle, "settings_default_interaction_mode")
        val settings_appearance = StringResource(resourcesClassLoader, stringsBundle, "settings_appearance")
        val settings_home_text_input = StringResource(resourcesClassLoader, stringsBundle, "settings_home_text_input")
        val settings_require_on_device_recognition = StringResource(resourcesClassLoader, stringsBundle, "settings_require_on_device_recognition")
        val settings_prevent_display_sleep = StringResource(resourcesClassLoader, stringsBundle, "settings_prevent_display_sleep")
        val settings_show_exit_conversation_alert = StringResource(resourcesClassLoader, stringsBundle, "settings_show_exit_conversation_alert")
        val settings_show_network_alert = StringResource(resourcesClassLoader, stringsBundle, "settings_show_network_alert")
        val settings_on_screen_debug = StringResource(resourcesClassLoader, stringsBundle, "settings_on_screen_debug")
        val settings_video_mode = StringResource(resourcesClassLoader, stringsBundle, "settings_video_mode")
        val settings_arc_quality_level = StringResource(resourcesClassLoader, stringsBundle, "settings_arc_quality_level")
        val settings_change_persona = StringResource(resourcesClassLoader, stringsBundle, "settings_change_persona")
        val settings_subscription = StringResource(resourcesClassLoader, stringsBundle, "settings_subscription")
        val settings_clear_cache = StringResource(resourcesClassLoader, stringsBundle, "settings_clear_cache")
        val settings_prevent_display_turning_off = StringResource(resourcesClassLoader, stringsBundle, "settings_prevent_display_turning_off")
        val settings_feedback = StringResource(resourcesClassLoader, stringsBundle, "settings_feedback")
        val settings_sos = StringResource(resourcesClassLoader, stringsBundle, "settings_sos")
        val settings_report = StringResource(resourcesClassLoader, stringsBundle, "settings_report")
        val settings_version = StringResource(resourcesClassLoader, stringsBundle, "settings_version")
        val settings_build_number = StringResource(resourcesClassLoader, stringsBundle, "settings_build_number")
        val settings_support = StringResource(resourcesClassLoader, stringsBundle, "settings_support")
        val settings_about = StringResource(resourcesClassLoader, stringsBundle, "settings_about")
        val settings_open_permissions = StringResource(resourcesClassLoader, stringsBundle, "settings_open_permissions")
        val settings_permissions_needed_title = StringResource(resourcesClassLoader, stringsBundle, "settings_permissions_needed_title")
        val settings_permissions_needed_text = StringResource(resourcesClassLoader, stringsBundle, "settings_permissions_needed_text")
        val settings_redownload_assets = StringResource(resourcesClassLoader, stringsBundle, "settings_redownload_assets")
        val mic_permission_denied = StringResource(resourcesClassLoader, stringsBundle, "mic_permission_denied")
        val downloaded_necessary_assets = StringResource(resourcesClassLoader, stringsBundle, "downloaded_necessary_assets")
        val settings_streamed_videos_prefetch = StringResource(resourcesClassLoader, stringsBundle, "settings_streamed_videos_prefetch")
        val settings_v3 = StringResource(resourcesClassLoader, stringsBundle, "settings_v3")
        val settings_asr = StringResource(resourcesClassLoader, stringsBundle, "settings_asr")
        val settings_initial_command = StringResource(resourcesClassLoader, stringsBundle, "settings_initial_command")

        /**
         * Settings entries resume the multi-line call style from here on; the resources are built
         * the same way as those above.
         */
        val settings_done= StringResource(
            resourcesClassLoader, stringsBundle, "settings_done")
        val settings_asr_locale= StringResource(
            resourcesClassLoader, stringsBundle, "settings_asr_locale")
        val settings_restart_required = StringResource(
            resourcesClassLoader, stringsBundle, "settings_restart_required")
        val settings_restart = StringResource(
            resourcesClassLoader, stringsBundle, "settings_restart")
        val settings_debug_clicks_remaining = StringResource(
            resourcesClassLoader, stringsBundle, "settings_debug_clicks_remaining")
        val settings_debug_already_activated = StringResource(
            resourcesClassLoader, stringsBundle, "settings_debug_already_activated")
        val settings_debug_activated = StringResource(
            resourcesClassLoader, stringsBundle, "settings_debug_activated")
        /**
         * Three labels, one per option that settings_video_mode can show. No list or map ties them
         * to the option values, so code that turns a mode into a label has to pick the matching
         * property itself.
         */
        val settings_video_mode_none= StringResource(
            resourcesClassLoader, stringsBundle, "settings_video_mode_none")
        val settings_video_mode_streamed= StringResource(
            resourcesClassLoader, stringsBundle, "settings_video_mode_streamed")
        val settings_video_mode_on_device= StringResource(
            resourcesClassLoader, stringsBundle, "settings_video_mode_on_device")
        /**
         * Field labels for the engine address and the application key; they hold only the caption
         * text, not the address or key values themselves.
         */
        val settings_engine_url= StringResource(
            resourcesClassLoader, stringsBundle, "settings_engine_url")
        val settings_application_key= StringResource(
            resourcesClassLoader, stringsBundle, "settings_application_key")

        // duplex strings
        val settings_duplex_enabled = StringResource(
            resourcesClassLoader, stringsBundle, "settings_duplex_enabled")
        /**
         * Labels for the duplex mode options, paired in the same way as the video mode labels;
         * mapping a mode value to one of these properties happens outside this object.
         */
        val settings_duplex_mode = StringResource(
            resourcesClassLoader, stringsBundle, "settings_duplex_mode")
        val settings_duplex_mode_streamed = StringResource(
            resourcesClassLoader, stringsBundle, "settings_duplex_mode_streamed")
        val settings_duplex_mode_on_device = StringResource(
            resourcesClassLoader, stringsBundle, "settings_duplex_mode_on_device")
        val settings_duplex_force_output = StringResource(
            resourcesClassLoader, stringsBundle, "settings_duplex_force_output")
        val settings_change_otel_url = StringResource(
            resourcesClassLoader, stringsBundle, "settings_change_otel_url")
        val settings_show_app_key_entry = StringResource(
            resourcesClassLoader, stringsBundle, "settings_show_app_key_entry")

        // StringResources for Persona View
        val persona_home= StringResource(
            resourcesClassLoader, stringsBundle, "persona_home")
        /**
         * Persona view strings start here. persona_home in this container is a StringResource,
         * while images also declares a persona_home, so references must name the container to tell
         * them apart.
         */
        val type_here= StringResource(
            resourcesClassLoader, stringsBundle, "type_here")
        /**
         * persona_home_disclaimer and the persona_home_disclaimer_text, _yes and _no entries
         * further down are four separate keys; editing one translation leaves the others
         * unchanged.
         */
        val persona_home_disclaimer = StringResource(
            resourcesClassLoader, stringsBundle, "persona_home_disclaimer")
        val persona_network_disclaimer= StringResource(
            resourcesClassLoader, stringsBundle, "persona_network_disclaimer")
        val persona_overload_disclaimer = StringResource(
            resourcesClassLoader, stringsBundle, "persona_overload_disclaimer")
        val persona_back_to_menu = StringResource(
            resourcesClassLoader, stringsBundle, "persona_back_to_menu")
        val persona_resume = StringResource(resourcesClassLoader, stringsBundle, "persona_resume")
        val persona_dont_show_this_message = StringResource(
            resourcesClassLoader, stringsBundle, "persona_dont_show_this_message")
        /**
         * choose_primary_persona sits among the persona strings, but its key has no persona_
         * prefix; that matters only for searching, since lookup uses the exact key string.
         */
        val choose_primary_persona= StringResource(
            resourcesClassLoader, stringsBundle, "choose_primary_persona")
        val persona_start_speaking = StringResource(
            resourcesClassLoader, stringsBundle, "persona_start_speaking")
        val persona_search_in_conversation= StringResource(
            resourcesClassLoader, stringsBundle, "persona_search_in_conversation")
        val persona_chat_cancel = StringResource(
            resourcesClassLoader, stringsBundle, "persona_chat_cancel")
        val persona_chat_done = StringResource(
            resourcesClassLoader, stringsBundle, "persona_chat_done")
        val persona_introduction = StringResource(
            resourcesClassLoader, stringsBundle, "persona_introduction")
        val persona_home_disclaimer_text= StringResource(
            resourcesClassLoader, stringsBundle, "persona_home_disclaimer_text")
        val persona_home_disclaimer_yes= StringResource(
            resourcesClassLoader, stringsBundle, "persona_home_disclaimer_yes")
        val persona_home_disclaimer_no= StringResource(
            resourcesClassLoader, stringsBundle, "persona_home_disclaimer_no")

        //StringResources for Home
        val home_title: StringResource = StringResource(resourcesClassLoader, stringsBundle, "home_title")
        /**
         * Its type is inferred as StringResource, the same type that home_title declares
         * explicitly just above; the annotation there changes nothing at runtime.
         */
        val home_title_alt = StringResource(resourcesClassLoader, stringsBundle, "home_title_alt")
        val home_subtitle = StringResource(resourcesClassLoader, stringsBundle, "home_subtitle")
        val home_start_conversation = StringResource(resourcesClassLoader, stringsBundle, "home_start_conversation")
        val home_history_of_conversations = StringResource(resourcesClassLoader, stringsBundle, "home_history_of_conversations")
        val about_elysai = StringResource(resourcesClassLoader, stringsBundle, "about_elysai")

        val subscription = StringResource(resourcesClassLoader, stringsBundle, "subscription")
        /**
         * Three outcome messages for purchases, each its own key, so the disabled, failed and
         * success texts are translated independently of the subscription title above them.
         */
        val subscription_purchases_disabled= StringResource(
            resourcesClassLoader, stringsBundle, "subscription_purchases_disabled")
        val subscription_purchase_failed= StringResource(
            resourcesClassLoader, stringsBundle, "subscription_purchase_failed")
        val subscription_purchase_success= StringResource(
            resourcesClassLoader, stringsBundle, "subscription_purchase_success")

        //StringResources for Profile
        val profile_reset_application = StringResource(
            resourcesClassLoader, stringsBundle, "profile_reset_application")
        /**
         * Keys for the device id display and clipboard copy prompts; the device id value itself is
         * not held here, only its caption.
         */
        val profile_device_id = StringResource(
            resourcesClassLoader, stringsBundle, "profile_device_id")
        val profile_long_tap_to_copy = StringResource(
            resourcesClassLoader, stringsBundle, "profile_long_tap_to_copy")
        val profile_copy_to_clipboard = StringResource(
            resourcesClassLoader, stringsBundle, "profile_copy_to_clipboard")

        //StringResources for Profile
        val profile_user = StringResource(resourcesClassLoader, stringsBundle, "profile_user")
        /**
         * These keys share the profile_ prefix with the entries just above. The prefix is naming
         * only; the bundle treats each key separately.
         */
        val profile_sign_in = StringResource(resourcesClassLoader, stringsBundle, "profile_sign_in")
        val profile_sign_out = StringResource(resourcesClassLoader, stringsBundle, "profile_sign_out")
        val profile_title = StringResource(resourcesClassLoader, stringsBundle, "profile_title")
        val profile_edit = StringResource(resourcesClassLoader, stringsBundle, "profile_edit")

        //StringResources for Errors
        val error_title= StringResource(
            resourcesClassLoader, stringsBundle, "error_title")
        /**
         * Error texts are plain keys like all others in this container; any formatting arguments a
         * message may expect depend on the bundle text, not on anything declared here.
         */
        val error_outage_message= StringResource(
            resourcesClassLoader, stringsBundle, "error_outage_message")
        val error_retry= StringResource(
            resourcesClassLoader, stringsBundle, "error_retry")
        val error_mic_not_allowed= StringResource(
            resourcesClassLoader, stringsBundle, "error_mic_not_allowed")
        val error_invalid_domain= StringResource(
            resourcesClassLoader, stringsBundle, "error_invalid_domain")
        val error_socket_connection= StringResource(
            resourcesClassLoader, stringsBundle, "error_socket_connection")

        //StringResources for Camera
        val camera_capture = StringResource(resourcesClassLoader, stringsBundle, "camera_capture")
        /**
         * Camera action labels, each a single-line call built the same way as the multi-line
         * entries.
         */
        val camera_retake = StringResource(resourcesClassLoader, stringsBundle, "camera_retake")
        val camera_cancel = StringResource(resourcesClassLoader, stringsBundle, "camera_cancel")
        val camera_send = StringResource(resourcesClassLoader, stringsBundle, "camera_send")
        val camera_error = StringResource(resourcesClassLoader, stringsBundle, "camera_error")

        //StringResources for Authentication
        val auth_title = StringResource(resourcesClassLoader, stringsBundle, "auth_title")
        /**
         * Authentication labels; auth_required and auth_required_login are separate keys, so they
         * can carry different wording in each locale.
         */
        val auth_logout = StringResource(resourcesClassLoader, stringsBundle, "auth_logout")
        val auth_login = StringResource(resourcesClassLoader, stringsBundle, "auth_login")
        val auth_not_logged_in = StringResource(resourcesClassLoader, stringsBundle, "auth_not_logged_in")
        val auth_welcome = StringResource(resourcesClassLoader, stringsBundle, "auth_welcome")
        val auth_required = StringResource(resourcesClassLoader, stringsBundle, "auth_required")
        val auth_required_login = StringResource(resourcesClassLoader, stringsBundle, "auth_required_login")

        //StringResources for Modals
        val modal_order_summary_title= StringResource(
            resourcesClassLoader, stringsBundle, "modal_order_summary_title")
        /**
         * Modal texts are grouped by dialog through the middle part of the key: order, call and
         * profile. The grouping is a naming convention and has no effect on lookup.
         */
        val modal_order_total= StringResource(
            resourcesClassLoader, stringsBundle, "modal_order_total")
        val modal_order_cancel= StringResource(
            resourcesClassLoader, stringsBundle, "modal_order_cancel")
        val modal_order_submit= StringResource(
            resourcesClassLoader, stringsBundle, "modal_order_submit")
        val modal_call_text= StringResource(
            resourcesClassLoader, stringsBundle, "modal_call_text")
        val modal_call_cancel= StringResource(
            resourcesClassLoader, stringsBundle, "modal_call_cancel")
        val modal_call_submit= StringResource(
            resourcesClassLoader, stringsBundle, "modal_call_submit")
        val modal_profile_title= StringResource(
            resourcesClassLoader, stringsBundle, "modal_profile_title")
        val modal_profile_name= StringResource(
            resourcesClassLoader, stringsBundle, "modal_profile_name")
        val modal_profile_not_filled= StringResource(
            resourcesClassLoader, stringsBundle, "modal_profile_not_filled")
        val modal_profile_gender= StringResource(
            resourcesClassLoader, stringsBundle, "modal_profile_gender")
        val modal_profile_gender_male= StringResource(
            resourcesClassLoader, stringsBundle, "modal_profile_gender_male")
        val modal_profile_gender_female= StringResource(
            resourcesClassLoader, stringsBundle, "modal_profile_gender_female")
        val modal_profile_submit= StringResource(
            resourcesClassLoader, stringsBundle, "modal_profile_submit")
        val modal_profile_invalid_nickname= StringResource(
            resourcesClassLoader, stringsBundle, "modal_profile_invalid_nickname")

        //StringResources for Network
        val network_warning = StringResource(resourcesClassLoader, stringsBundle, "network_warning")
        /**
         * Last string entry; network_warning and network_error are separate keys in the same
         * bundle as every other entry in this container.
         */
        val network_error = StringResource(resourcesClassLoader, stringsBundle, "network_error")
    }

    /**
     * Holds no entries, only the class loader. A PluralsResource declared here would need to sit
     * below the loader for the same initialisation-order reason as in strings.
     */
    object plurals : ResourceContainer<PluralsResource>  {
        override val resourcesClassLoader: ClassLoader = SharedRes::class.java.classLoader
    }

    /**
     * Each image entry pairs the class loader with a path under images/, extension included. The
     * path is the whole key, so a png and an svg with the same stem would be two distinct
     * resources.
     */
    object images : ResourceContainer<ImageResource>  {
        override val resourcesClassLoader: ClassLoader = SharedRes::class.java.classLoader

        /**
         * Persona images follow a background plus _l and _m portrait naming pattern, but not every
         * persona has all three entries here. Some have only portraits and some only a background,
         * so code cannot assume a full set exists for each name.
         */
        val anthony_background = ImageResource(resourcesClassLoader, "images/anthony_background.png")
        val anthony_portrait_l = ImageResource(resourcesClassLoader, "images/anthony_portrait_l.png")
        val anthony_portrait_m = ImageResource(resourcesClassLoader, "images/anthony_portrait_m.png")
        val app_key_entry_logo_ixsabex = ImageResource(resourcesClassLoader, "images/app_key_entry_logo_ixsabex.png")
        val aurora_background = ImageResource(resourcesClassLoader, "images/aurora_background.png")
        val aurora_portrait_l = ImageResource(resourcesClassLoader, "images/aurora_portrait_l.png")
        val aurora_portrait_m = ImageResource(resourcesClassLoader, "images/aurora_portrait_m.png")
        val back_arrow = ImageResource(resourcesClassLoader, "images/back_arrow.png")
        val bety_portrait_l = ImageResource(resourcesClassLoader, "images/bety_portrait_l.png")
        val bety_portrait_m = ImageResource(resourcesClassLoader, "images/bety_portrait_m.png")
        val elvira_portrait_l = ImageResource(resourcesClassLoader, "images/elvira_portrait_l.png")
        val ezra_background = ImageResource(resourcesClassLoader, "images/ezra_background.png")
        val ezra_portrait_l = ImageResource(resourcesClassLoader, "images/ezra_portrait_l.png")
        val ezra_portrait_m = ImageResource(resourcesClassLoader, "images/ezra_portrait_m.png")
        val hannah_background = ImageResource(resourcesClassLoader, "images/hannah_background.png")
        val hannah_portrait_l = ImageResource(resourcesClassLoader, "images/hannah_portrait_l.png")
        val hannah_portrait_m = ImageResource(resourcesClassLoader, "images/hannah_portrait_m.png")
        /**
         * Icons mix formats: most ic_ entries point at svg files, while ic_debug, ic_key,
         * ic_mic_denied and ic_network point at png files. The extension here must match the real
         * file, since it is part of the path.
         */
        val ic_arrow_right = ImageResource(resourcesClassLoader, "images/ic_arrow_right.svg")
        val ic_arrow_uturn_backward = ImageResource(resourcesClassLoader, "images/ic_arrow_uturn_backward.svg")
        val ic_checkmark = ImageResource(resourcesClassLoader, "images/ic_checkmark.svg")
        val ic_close = ImageResource(resourcesClassLoader, "images/ic_close.svg")
        val ic_copy = ImageResource(resourcesClassLoader, "images/ic_copy.svg")
        val ic_debug = ImageResource(resourcesClassLoader, "images/ic_debug.png")
        val ic_download = ImageResource(resourcesClassLoader, "images/ic_download.svg")
        val ic_forward_end = ImageResource(resourcesClassLoader, "images/ic_forward_end.svg")
        val ic_house = ImageResource(resourcesClassLoader, "images/ic_house.svg")
        val ic_house_variant = ImageResource(resourcesClassLoader, "images/ic_house_variant.svg")
        val ic_key = ImageResource(resourcesClassLoader, "images/ic_key.png")
        val ic_lock_fill = ImageResource(resourcesClassLoader, "images/ic_lock_fill.svg")
        val ic_mic_denied = ImageResource(resourcesClassLoader, "images/ic_mic_denied.png")
        val ic_network = ImageResource(resourcesClassLoader, "images/ic_network.png")
        val ic_play = ImageResource(resourcesClassLoader, "images/ic_play.svg")
        val ic_qr_code = ImageResource(resourcesClassLoader, "images/ic_qr_code.svg")
        val ic_questionmark_circle = ImageResource(resourcesClassLoader, "images/ic_questionmark_circle.svg")
        val ic_wand_and_stars = ImageResource(resourcesClassLoader, "images/ic_wand_and_stars.svg")
        val icon_info_modern = ImageResource(resourcesClassLoader, "images/icon_info_modern.png")
        val icon_options = ImageResource(resourcesClassLoader, "images/icon_options.png")
        val icon_options_modern = ImageResource(resourcesClassLoader, "images/icon_options_modern.png")
        val icon_profile = ImageResource(resourcesClassLoader, "images/icon_profile.png")
        val icon_profile_modern = ImageResource(resourcesClassLoader, "images/icon_profile_modern.png")
        val ignac_background = ImageResource(resourcesClassLoader, "images/ignac_background.png")
        val ignacadult_background = ImageResource(resourcesClassLoader, "images/ignacadult_background.png")
        val ignacadult_portrait_l = ImageResource(resourcesClassLoader, "images/ignacadult_portrait_l.png")
        val ignacadult_portrait_m = ImageResource(resourcesClassLoader, "images/ignacadult_portrait_m.png")
        val jakub_background = ImageResource(resourcesClassLoader, "images/jakub_background.png")
        val jakub_portrait_l = ImageResource(resourcesClassLoader, "images/jakub_portrait_l.png")
        val jakub_portrait_m = ImageResource(resourcesClassLoader, "images/jakub_portrait_m.png")
        val leo_background = ImageResource(resourcesClassLoader, "images/leo_background.png")
        val leo_portrait_l = ImageResource(resourcesClassLoader, "images/leo_portrait_l.png")
        val leo_portrait_m = ImageResource(resourcesClassLoader, "images/leo_portrait_m.png")
        val marketa_portrait_l = ImageResource(resourcesClassLoader, "images/marketa_portrait_l.png")
        val marketa_portrait_m = ImageResource(resourcesClassLoader, "images/marketa_portrait_m.png")
        /**
         * person_crop_circle is a png, while the persona_ icons that follow are all svg files.
         */
        val person_crop_circle = ImageResource(resourcesClassLoader, "images/person_crop_circle.png")
        val persona_arrow_back = ImageResource(resourcesClassLoader, "images/persona_arrow_back.svg")
        val persona_audio_indicator_active = ImageResource(resourcesClassLoader, "images/persona_audio_indicator_active.svg")
        val persona_audio_indicator_inactive = ImageResource(resourcesClassLoader, "images/persona_audio_indicator_inactive.svg")
        val persona_chat = ImageResource(resourcesClassLoader, "images/persona_chat.svg")
        val persona_hand = ImageResource(resourcesClassLoader, "images/persona_hand.svg")
        /**
         * Same property name as strings.persona_home but a different type and container; an
         * unqualified reference resolves only by which container is imported or named.
         */
        val persona_home = ImageResource(resourcesClassLoader, "images/persona_home.svg")
        val persona_microphone = ImageResource(resourcesClassLoader, "images/persona_microphone.svg")
        val persona_pause = ImageResource(resourcesClassLoader, "images/persona_pause.svg")
        val persona_person = ImageResource(resourcesClassLoader, "images/persona_person.svg")
        val persona_play = ImageResource(resourcesClassLoader, "images/persona_play.svg")
        val persona_search = ImageResource(resourcesClassLoader, "images/persona_search.svg")
        val persona_settings = ImageResource(resourcesClassLoader, "images/persona_settings.svg")
        val persona_skip = ImageResource(resourcesClassLoader, "images/persona_skip.svg")
        val poppy_background = ImageResource(resourcesClassLoader, "images/poppy_background.png")
        val poppy_portrait_l = ImageResource(resourcesClassLoader, "images/poppy_portrait_l.png")
        val poppy_portrait_m = ImageResource(resourcesClassLoader, "images/poppy_portrait_m.png")
        /**
         * Two of the backgrounds here are jpg files rather than png; changing a file's format
         * means changing the extension in its path as well.
         */
        val ixsabex_background = ImageResource(resourcesClassLoader, "images/ixsabex_background.jpg")
        val ixsabex_persona_background = ImageResource(resourcesClassLoader, "images/ixsabex_persona_background.jpg")
        val quinn_background = ImageResource(resourcesClassLoader, "images/quinn_background.png")
        val quinn_portrait_l = ImageResource(resourcesClassLoader, "images/quinn_portrait_l.png")
        val quinn_portrait_m = ImageResource(resourcesClassLoader, "images/quinn_portrait_m.png")
        val richard_background = ImageResource(resourcesClassLoader, "images/richard_background.jpg")
        val richard_portrait_l = ImageResource(resourcesClassLoader, "images/richard_portrait_l.png")
        val richard_portrait_m = ImageResource(resourcesClassLoader, "images/richard_portrait_m.png")
        val roman_background = ImageResource(resourcesClassLoader, "images/roman_background.png")
        val seb_background = ImageResource(resourcesClassLoader, "images/seb_background.png")
        val seb_portrait_l = ImageResource(resourcesClassLoader, "images/seb_portrait_l.png")
        val seb_portrait_m = ImageResource(resourcesClassLoader, "images/seb_portrait_m.png")
        /**
         * Splash logos and titles each come in an unsuffixed form plus suffixed variants. The
         * logos list five entries and the titles four, so one logo variant has no title with the
         * same suffix.
         */
        val splash_logo = ImageResource(resourcesClassLoader, "images/splash_logo.png")
        val splash_logo_cs = ImageResource(resourcesClassLoader, "images/splash_logo_cs.png")
        val splash_logo_gaia = ImageResource(resourcesClassLoader, "images/splash_logo_gaia.png")
        val splash_logo_ixsabex = ImageResource(resourcesClassLoader, "images/splash_logo_ixsabex.png")
        val splash_logo_tmobile = ImageResource(resourcesClassLoader, "images/splash_logo_tmobile.png")
        val splash_title = ImageResource(resourcesClassLoader, "images/splash_title.png")
        val splash_title_cs = ImageResource(resourcesClassLoader, "images/splash_title_cs.png")
        val splash_title_ixsabex = ImageResource(resourcesClassLoader, "images/splash_title_ixsabex.png")
        val splash_title_tmobile = ImageResource(resourcesClassLoader, "images/splash_title_tmobile.png")
        val teodorik_background = ImageResource(resourcesClassLoader, "images/teodorik_background.png")
        val teodorik_portrait_l = ImageResource(resourcesClassLoader, "images/teodorik_portrait_l.png")
        val teodorik_portrait_m = ImageResource(resourcesClassLoader, "images/teodorik_portrait_m.png")
        val terra_background = ImageResource(resourcesClassLoader, "images/terra_background.png")
        val terraadult_background = ImageResource(resourcesClassLoader, "images/terraadult_background.png")
        val terraadult_portrait_l = ImageResource(resourcesClassLoader, "images/terraadult_portrait_l.png")
        val terraadult_portrait_m = ImageResource(resourcesClassLoader, "images/terraadult_portrait_m.png")
        val viola_background = ImageResource(resourcesClassLoader, "images/viola_background.png")
        val viola_portrait_l = ImageResource(resourcesClassLoader, "images/viola_portrait_l.png")
        val viola_portrait_m = ImageResource(resourcesClassLoader, "images/viola_portrait_m.png")
    }

    /**
     * Font entries are grouped in a nested object per family. The loader is declared first because
     * the family object reads it as fonts.resourcesClassLoader, which initialises this container
     * before the family's own properties are built. This container never touches the family object
     * while initialising, so there is no cycle.
     */
    object fonts : ResourceContainer<FontResource>  {
        override val resourcesClassLoader: ClassLoader = SharedRes::class.java.classLoader

        /**
         * The family object is not itself a ResourceContainer; its fonts are reached as fonts
         * followed by the family and the weight, not as direct members of fonts.
         */
        object AktivGrotesk {
            /**
             * Each weight or style is its own ttf file. Only one italic file is listed, with no
             * italic for the other weights.
             */
            val bold = FontResource(fonts.resourcesClassLoader, "fonts/AktivGrotesk-Bold.ttf")
            val italic = FontResource(fonts.resourcesClassLoader, "fonts/AktivGrotesk-Italic.ttf")
            val light = FontResource(fonts.resourcesClassLoader, "fonts/AktivGrotesk-Light.ttf")
            val medium = FontResource(fonts.resourcesClassLoader, "fonts/AktivGrotesk-Medium.ttf")
            val regular = FontResource(fonts.resourcesClassLoader, "fonts/AktivGrotesk-Regular.ttf")
            val thin = FontResource(fonts.resourcesClassLoader, "fonts/AktivGrotesk-Thin.ttf")
        }

    }

    /**
     * File entries keep their extension in the path and are only references; reading, decoding or
     * playing the content is left to whoever uses them.
     */
    object files : ResourceContainer<FileResource>  {
        override val resourcesClassLoader: ClassLoader = SharedRes::class.java.classLoader

        /**
         * Both file entries share the files/ prefix and are resolved through this container's
         * loader, like the image and font entries.
         */
        val beep = FileResource(resourcesClassLoader, "files/beep.mp3")
        val t_assistant_intro_video = FileResource(resourcesClassLoader, "files/t_assistant_intro_video.mp4")
    }

    /**
     * Unlike the other containers, colour entries never use resourcesClassLoader. Each
     * ColorResource is built from two literal Color values, so nothing is read from the resource
     * path, and a colour change needs a code edit here.
     */
    object colors : ResourceContainer<ColorResource>  {
        override val resourcesClassLoader: ClassLoader = SharedRes::class.java.classLoader

        // Each color is given as (light, dark) RGBA values
        val brandPrimary = ColorResource(Color(3297927423L), Color(3297927423L))
        /**
         * When both arguments are equal, as here and in most entries, the colour stays the same in
         * light and dark themes. Entries with two different arguments, such as
         * regularMaterialGrey, switch with the theme.
         */
        val inactiveBackgroundColor = ColorResource(Color(3267411711L), Color(3267411711L))
        val accentOrange = ColorResource(Color(4286390015L), Color(4286390015L))
        val accentBlue = ColorResource(Color(1132519679L), Color(1132519679L))
        val accentCs = ColorResource(Color(594669311L), Color(594669311L))
        val accentPink = ColorResource(Color(3791680767L), Color(3791680767L))
        val accentGaia = ColorResource(Color(9465343L), Color(9465343L))
        /**
         * Same value as accentBlue but declared as a separate entry, so either can be changed
         * without affecting the other.
         */
        val backgroundOverlay = ColorResource(Color(1132519679L), Color(1132519679L))
        val backgroundOverlayCs = ColorResource(Color(609449471L), Color(609449471L))
        /**
         * Same value as accentPink and growthProgressPink; identical numbers are repeated per
         * entry, not linked, so a brand tweak means editing each one.
         */
        val backgroundOverlayTmobile = ColorResource(Color(3791680767L), Color(3791680767L))
        val backgroundOverlayGaia = ColorResource(Color(9465343L), Color(9465343L))
        val accentSecondaryGrey = ColorResource(Color(2391708671L), Color(2391708671L))
        val accentSecondaryOrange = ColorResource(Color(4289763256L), Color(4289763256L))
        val accentSecondaryPink = ColorResource(Color(3791680548L), Color(3791680548L))
        val accentSecondaryGaia = ColorResource(Color(23686143L), Color(23686143L))
        /**
         * First entry whose light and dark values differ; which of the two is shown is chosen by
         * the theme at use time, not by this object.
         */
        val regularMaterialGrey = ColorResource(Color(3907643647L), Color(724249599L))
        val regularMaterialBlue = ColorResource(Color(1721097983L), Color(372334335L))
        val regularMaterialDFHA = ColorResource(Color(2948718335L), Color(2948718335L))
        /**
         * Light and dark values here are the personaBackground pair in reverse order, so this
         * label colour contrasts with that background in both themes.
         */
        val primaryLabel = ColorResource(Color(255L), Color(4294967295L))
        /**
         * Start of the unsuffixed growth set. growthTint, growthModuleNew and growthProgress all
         * hold the same value, and growthModuleLocked matches growthProgressLocked, yet each is
         * its own entry.
         */
        val growthTint = ColorResource(Color(4287128831L), Color(4287128831L))
        val growthTintLight = ColorResource(Color(4289763327L), Color(4289763327L))
        /**
         * The only entry in the unsuffixed growth set whose value changes between themes; every
         * other growth colour is the same in light and dark.
         */
        val growthSurface = ColorResource(Color(4294967295L), Color(724249599L))
        val growthModuleDone = ColorResource(Color(4294967295L), Color(4294967295L))
        val growthModuleNew = ColorResource(Color(4287128831L), Color(4287128831L))
        val growthModuleInProgress = ColorResource(Color(4289763327L), Color(4289763327L))
        val growthModuleLocked = ColorResource(Color(2443819775L), Color(2443819775L))
        val growthSubmoduleDone = ColorResource(Color(4292332543L), Color(4292332543L))
        val growthSubmoduleNew = ColorResource(Color(4294176767L), Color(4294176767L))
        val growthSubmoduleInProgress = ColorResource(Color(4294440703L), Color(4294440703L))
        val growthSubmoduleLocked = ColorResource(Color(3369393663L), Color(3369393663L))
        val growthProgressBackground = ColorResource(Color(3485910015L), Color(3485910015L))
        val growthProgress = ColorResource(Color(4287128831L), Color(4287128831L))
        val growthProgressLocked = ColorResource(Color(2443819775L), Color(2443819775L))
        /**
         * Start of the Pink growth set. It repeats the module, submodule and progress entries of
         * the unsuffixed set, eleven in all, but has no tint or surface counterparts.
         */
        val growthModuleDonePink = ColorResource(Color(3419130879L), Color(3419130879L))
        val growthModuleNewPink = ColorResource(Color(3924421119L), Color(3924421119L))
        val growthModuleInProgressPink = ColorResource(Color(4210752255L), Color(4210752255L))
        val growthModuleLockedPink = ColorResource(Color(3569339135L), Color(3569339135L))
        val growthSubmoduleDonePink = ColorResource(Color(4210752255L), Color(4210752255L))
        val growthSubmoduleNewPink = ColorResource(Color(3904557823L), Color(3904557823L))
        val growthSubmoduleInProgressPink = ColorResource(Color(3941198591L), Color(3941198591L))
        val growthSubmoduleLockedPink = ColorResource(Color(3923764735L), Color(3923764735L))
        val growthProgressBackgroundPink = ColorResource(Color(3216949247L), Color(3216949247L))
        val growthProgressPink = ColorResource(Color(3791680767L), Color(3791680767L))
        val growthProgressLockedPink = ColorResource(Color(2249938175L), Color(2249938175L))
        /**
         * Start of the third growth set, again eleven module, submodule and progress entries. Its
         * entries begin with New rather than Done; the order matters only when reading, not for
         * lookup.
         */
        val growthModuleNewGaia = ColorResource(Color(1556266239L), Color(1556266239L))
        val growthModuleInProgressGaia = ColorResource(Color(4294967295L), Color(4294967295L))
        val growthModuleDoneGaia = ColorResource(Color(9465343L), Color(9465343L))
        val growthModuleLockedGaia = ColorResource(Color(3267739647L), Color(3267739647L))
        val growthSubmoduleNewGaia = ColorResource(Color(4294967295L), Color(4294967295L))
        val growthSubmoduleInProgressGaia = ColorResource(Color(3437880063L), Color(3437880063L))
        val growthSubmoduleLockedGaia = ColorResource(Color(3436169727L), Color(3436169727L))
        val growthSubmoduleDoneGaia = ColorResource(Color(4294967295L), Color(4294967295L))
        val growthProgressGaia = ColorResource(Color(23686143L), Color(23686143L))
        val growthProgressBackgroundGaia = ColorResource(Color(3924682239L), Color(3924682239L))
        val growthProgressLockedGaia = ColorResource(Color(1313819903L), Color(1313819903L))
        /**
         * personaGlassyForeground and personaGlassyActiveBackground below hold the same value and
         * do not change with the theme.
         */
        val personaGlassyBackground = ColorResource(Color(4294967091L), Color(4294967091L))
        val personaGlassyForeground = ColorResource(Color(4294967295L), Color(4294967295L))
        val personaGlassyActiveBackground = ColorResource(Color(4294967295L), Color(4294967295L))
        val personaGreenGlassyBackground = ColorResource(Color(2113904205L), Color(2113904205L))
        /**
         * personaSurface and personaSurfaceSecondary share the same light value and differ only in
         * dark mode.
         */
        val personaSurface = ColorResource(Color(4294967295L), Color(488447487L))
        val personaSurfaceSecondary = ColorResource(Color(4294967295L), Color(1044266751L))
        val personaBackground = ColorResource(Color(4294967295L), Color(255L))
        /**
         * The bubble foreground uses the personaSurface pair with light and dark swapped, so text
         * and surface trade places between themes.
         */
        val personaChatBubbleBackground = ColorResource(Color(4294967219L), Color(656877491L))
        val personaChatBubbleForeground = ColorResource(Color(488447487L), Color(4294967295L))
        val personaGrey = ColorResource(Color(3587560959L), Color(1515870975L))
        val personaTextPrimary = ColorResource(Color(522134527L), Color(4294967295L))
        val personaTextSecondary = ColorResource(Color(1549691391L), Color(3520120831L))
        /**
         * personaBorderGrey and personaGrey2 share the same dark value but differ in light mode,
         * so merging them would change only the light theme.
         */
        val personaBorderGrey = ColorResource(Color(3806520063L), Color(1145324799L))
        val personaGrey2 = ColorResource(Color(3890735103L), Color(1145324799L))
    }

    /**
     * Holds no entries, only the class loader; any AssetResource declared here would need to
     * follow the same loader-first order as the other containers.
     */
    object assets : ResourceContainer<AssetResource>  {
        override val resourcesClassLoader: ClassLoader = SharedRes::class.java.classLoader
    }
}
