package ai.ixsabex.asset

import ai.ixsabex.model.Gender
import ai.ixsabex.model.Humor
import ai.ixsabex.model.TtsConfig
import ai.ixsabex.pipeline.function.DescriptionFunction
import ai.ixsabex.type.Ref

/**
 * An identity as a running conversation uses it: the fields of Identity, in the same order, with
 * each description given as a function.
 */
data class RIdentity(
    override val name: String,
    val description: DescriptionFunction,
    val modalities: RModalities,
    val avatarRef: Ref,
    val backgroundRef: Ref?,
    val ttsConfig: TtsConfig,
    val gender: Gender,
    val age: Int,
    val ethnicity: DescriptionFunction,
    val facialFeaturesAndHair: DescriptionFunction,
    val bodyFeatures: DescriptionFunction,
    val style: DescriptionFunction,
    val clothesAndAccessories: DescriptionFunction,
    val story: DescriptionFunction,
    val ambition: DescriptionFunction,
    val philosophyTowardsLife: DescriptionFunction,
    val moralStandard: DescriptionFunction,
    val values: DescriptionFunction,
    val likes: DescriptionFunction,
    val dislikes: DescriptionFunction,
    val opinions: DescriptionFunction,
    val strengths: DescriptionFunction,
    val quirksAndWeaknesses: DescriptionFunction,
    val greatestFear: DescriptionFunction,
    val typeOfHumor: Humor
) : RAsset()
