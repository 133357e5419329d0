package world.respect.shared.domain.account

import kotlinx.serialization.Serializable
import world.respect.datalayer.school.model.Person
import world.respect.datalayer.school.model.PersonRoleEnum

/**
 * Holds a session together with its person record, so that both values are available together.
 */
@Serializable
data class RespectSessionAndPerson(
    val session: RespectSession,
    val person: Person,
    /**
     * Person records related to this person; empty by default.
     */
    val relatedPersons: List<Person> = emptyList(),
){

    /**
     * True when the person has the student role and there is at least one related person.
     */
    fun isChild(): Boolean {
        // Both checks must hold, so a student whose relatedPersons were left at the empty default
        // never counts as a child.
        return person.roles.any { it.roleEnum == PersonRoleEnum.STUDENT } && relatedPersons.isNotEmpty()
    }
}

@Serializable
data class RespectSession(val account: RespectAccount)
