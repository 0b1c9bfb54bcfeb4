/*
 * These modals carry no content: each is one object, told apart in serialized form only by its
 * serial name.
 */
package ai.ixsabex.channel.item

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Questionnaire")
data object QuestionnaireItem : Modal()

@Serializable
@SerialName("GrowthContent")
data object GrowthContentItem : Modal()

@Serializable
@SerialName("CorrectInput")
data object CorrectInputItem : Modal()
