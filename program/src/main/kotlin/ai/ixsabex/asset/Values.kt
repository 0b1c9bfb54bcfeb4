/*
 * Fixed sample assets built from placeholder values: an application, a persona, a character and an
 * identity. The persona links to the character and identity only through the Refs "character-1"
 * and "identity-1", not by holding the objects.
 */
package ai.ixsabex.asset

import ai.ixsabex.model.Gender
import ai.ixsabex.model.Humor
import ai.ixsabex.model.HumorType
import ai.ixsabex.model.TtsConfig
import ai.ixsabex.pipeline.function.DescriptionFunction
import ai.ixsabex.type.Ref
import ai.ixsabex.type.ZERO_ID

val testApplication = RApplication(
    ZERO_ID,
    Ref("application-1"),
    0L,
    "Application 1",
    listOf("en"),
    emptyList()
)

val testPersona = RPersona(
    ZERO_ID,
    Ref("persona-1"),
    "Persona 1",
    0L,
    emptyList(),
    Ref("character-1"),
    Ref("identity-1")
)

val testCharacter = RCharacter("Character 1", emptyList(), DescriptionFunction { "" }, CharacterTraits())
/**
 * All function-typed arguments here are stub lambdas; name, voice, gender, the number 40 and humor
 * are the only concrete values.
 */
val testIdentity = RIdentity(
    "Identity 1",
    { "" },
    RModalities(),
    Ref("avatar-1"),
    null,
    TtsConfig.Voice.George.config,
    Gender.Male,
    40,
    { "" },
    { "" },
    { "" },
    { "" },
    { "" },
    { "" },
    { "" },
    { "" },
    { "" },
    { "" },
    { "" },
    { "" },
    { "" },
    { "" },
    { "" },
    { "" },
    Humor(HumorType.AFFILIATIVE, "Puns", "Social media mishaps")
)
