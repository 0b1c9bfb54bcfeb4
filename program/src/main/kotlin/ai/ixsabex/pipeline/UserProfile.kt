/*
 * Gives lazy access to a user's profile records: each is read from memory in the constructor's
 * scope on first use and kept for later reads, and the personal record fills blank names from the
 * User.
 */
package ai.ixsabex.pipeline

import ai.ixsabex.memory.Memory
import ai.ixsabex.memory.MemoryScope
import ai.ixsabex.model.BigFiveTypology
import ai.ixsabex.model.GeneratedProfiles
import ai.ixsabex.model.PersonalProfile
import ai.ixsabex.model.SocioemotionalProfile
import ai.ixsabex.model.User

class UserProfile(
    private val user: User,
    val memory: Memory,
    scope: MemoryScope = MemoryScope.Default
) {

    /**
     * A blank name takes the User's matching value, or empty when that is null; a name already set
     * is never overwritten.
     */
    val personal: PersonalProfile by lazy {
        memory.data<PersonalProfile>(scope).let {
            if (it.firstName.isNotBlank() && it.surname.isNotBlank()) {
                it
            } else {
                it.copy(
                    firstName = it.firstName.ifBlank { user.name ?: "" },
                    surname = it.surname.ifBlank { user.surname ?: "" },
                )
            }
        }
    }

    val socioemotional: SocioemotionalProfile by lazy {
        memory.data<SocioemotionalProfile>(scope)
    }

    val bigFiveTypology: BigFiveTypology by lazy {
        memory.data<BigFiveTypology>(scope)
    }
    val generated: GeneratedProfiles by lazy {
        memory.data<GeneratedProfiles>(scope)
    }
}
