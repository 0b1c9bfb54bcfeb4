/*
 * Supplies the default Images implementation by mapping each image slot of the Images interface to
 * a resource in SharedRes.images. As with the colors counterpart, every entry is a getter with no
 * backing field, so each read goes back to the shared bundle. Slot names are camel case while
 * resources keep snake case, and some slots point to a resource under a different name or to one
 * that another slot also uses, so the right-hand side, not the slot name, tells which image is
 * drawn.
 */
package ai.ixsabex.client.resources.default

import ai.ixsabex.SharedRes
import ai.ixsabex.client.resources.Images

class ImagesDefault : Images {

    override val icArrowRight   get() = SharedRes.images.ic_arrow_right
    override val icArrowUturnBackward get() = SharedRes.images.ic_arrow_uturn_backward
    override val icCheckmark   get() = SharedRes.images.ic_checkmark
    override val icClose     get() = SharedRes.images.ic_close
    override val icForwardEnd get() = SharedRes.images.ic_forward_end
    /**
     * The house slot resolves to the ic_house_variant resource, not to a resource named after the
     * slot.
     */
    override val icHouse    get() = SharedRes.images.ic_house_variant
    override val icLockFill   get() = SharedRes.images.ic_lock_fill
    override val icQuestionMarkCircle   get() = SharedRes.images.ic_questionmark_circle
    override val icWandAndStars    get() = SharedRes.images.ic_wand_and_stars
    override val icCopy       get() = SharedRes.images.ic_copy
    override val icPlay get() = SharedRes.images.ic_play
    /**
     * The options and profile slots use the icon_ prefix on both the slot and the resource, unlike
     * the ic_ entries around them.
     */
    override val iconOptions get() = SharedRes.images.icon_options
    override val iconProfile get() = SharedRes.images.icon_profile
    override val iconTutorial get() = SharedRes.images.ic_questionmark_circle  // Same image as icQuestionMarkCircle
    /**
     * Splash and key-entry images resolve to the ixsabex-suffixed resources, so another Images
     * implementation can supply its own branding through the same slots.
     */
    override val splashLogo get() = SharedRes.images.splash_logo_ixsabex
    override val splashTitle get() = SharedRes.images.splash_title_ixsabex
    override val appKeyEntryLogo get() = SharedRes.images.app_key_entry_logo_ixsabex
    override val icDebug get() = SharedRes.images.ic_debug
    override val icMicDenied get() = SharedRes.images.ic_mic_denied
    override val icDownload get() = SharedRes.images.ic_download
    override val icQrCode get() = SharedRes.images.ic_qr_code
    override val icKey get() = SharedRes.images.ic_key
    override val icNetwork get() = SharedRes.images.ic_network

    /**
     * Portraits come in pairs per persona, an L and an M resource each, and the four pairs match
     * four of the persona backgrounds listed below.
     */
    override val anthonyPortraitL get() = SharedRes.images.anthony_portrait_l
    override val anthonyPortraitM get() = SharedRes.images.anthony_portrait_m
    override val poppyPortraitL get() = SharedRes.images.poppy_portrait_l
    override val poppyPortraitM get() = SharedRes.images.poppy_portrait_m
    override val quinnPortraitL get() = SharedRes.images.quinn_portrait_l
    override val quinnPortraitM get() = SharedRes.images.quinn_portrait_m
    override val sebPortraitL get() = SharedRes.images.seb_portrait_l
    override val sebPortraitM get() = SharedRes.images.seb_portrait_m

    override val anthonyBackground get() = SharedRes.images.anthony_background
    override val poppyBackground get() = SharedRes.images.poppy_background
    override val quinnBackground get() = SharedRes.images.quinn_background
    override val sebBackground get() = SharedRes.images.seb_background
    /**
     * This background has no portrait pair above, so five persona backgrounds sit beside four
     * portrait pairs.
     */
    override val leoBackground get() = SharedRes.images.leo_background
    override val personCropCircle get() = SharedRes.images.person_crop_circle
    override val backArrow get() = SharedRes.images.back_arrow

    /**
     * The key-entry background reuses the ixsabex persona background resource rather than a
     * dedicated key-entry image.
     */
    override val appKeyEntryBackground get() = SharedRes.images.ixsabex_persona_background

    /**
     * The persona_ slots cover navigation, media controls and audio indicators; play appears
     * twice, as icPlay from ic_play and personaPlay from persona_play, which are separate
     * resources.
     */
    override val personaHand get() = SharedRes.images.persona_hand
    override val personaHome get() = SharedRes.images.persona_home
    override val personaChat get() = SharedRes.images.persona_chat
    override val personaMicrophone get() = SharedRes.images.persona_microphone
    override val personaPerson get() = SharedRes.images.persona_person
    /**
     * Active and inactive audio indicators are distinct resources, so callers pick between the two
     * slots by state.
     */
    override val personaAudioIndicatorActive get() = SharedRes.images.persona_audio_indicator_active
    override val personaAudioIndicatorInactive get() = SharedRes.images.persona_audio_indicator_inactive
    override val personaSettings get() = SharedRes.images.persona_settings
    override val personaSearch get() = SharedRes.images.persona_search
    override val personaPause get() = SharedRes.images.persona_pause
    override val personaPlay get() = SharedRes.images.persona_play
    override val personaSkip get() = SharedRes.images.persona_skip
    override val personaArrowBack get() = SharedRes.images.persona_arrow_back
}
