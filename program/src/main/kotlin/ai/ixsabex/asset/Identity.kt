package ai.ixsabex.asset

import ai.ixsabex.model.Gender
import ai.ixsabex.model.Humor
import ai.ixsabex.model.TtsConfig
import ai.ixsabex.type.Ref
import com.fasterxml.jackson.annotation.JsonIgnore
import java.time.Instant

/**
 * Only name is required; every other field has a default. created and lastModified are left out of
 * Jackson output, so an Identity read back from JSON gets created = Instant.MIN and lastModified =
 * the moment it was built. Both are constructor properties of a data class, so equal content with
 * different timestamps makes two instances unequal.
 */
data class Identity(
    override val name: String,
    val description: String = "",
    val modalities: Modalities = Modalities(),
    val avatarRef: Ref = Ref("default"),
    val backgroundRef: Ref? = null,
    val ttsConfig: TtsConfig = TtsConfig.Voice.George.config,
    val gender: Gender = Gender.Male,
    val age: Int = 30,
    val ethnicity: String = "",
    val facialFeaturesAndHair: String = "", // Description of the character's facial features and hair.

    val bodyFeatures: String = "", // Description of the character's body features.
    val style: String = "", // Description of the character's style.
    val clothesAndAccessories: String = "", // Description of the character's clothes and accessories.
    val story: String = "", // Description of the character's past.

    val ambition: String = "", // Description of the character's ambition.
    val philosophyTowardsLife: String = "", // Description of the character's attitude towards life.
    val moralStandard: String = "", // Description of the character's moral standard.
    val values: String = "", // Description of the character's values.

    val likes: String = "", // Description of things that the character likes.
    val dislikes: String = "", // Description of things that the character dislikes.
    val opinions: String = "", // Description of the character's opinions.

    val strengths: String = "", // Description of the character's strengths.
    val quirksAndWeaknesses: String = "", // Description of the character's quirks and weaknesses.
    val greatestFear: String = "", // Description of the character's greatest fear.

    val typeOfHumor: Humor = Humor.default,

    @JsonIgnore
    override var created: Instant = Instant.MIN,
    @JsonIgnore
    override var lastModified: Instant = Instant.now()
) : SourceAsset()
