/*
 * Serializable person with a guid and roles, each role being student, teacher or parent; roles
 * default to empty.
 */
package world.respect.datalayer.school.model

import kotlinx.serialization.Serializable

@Serializable
data class Person(val guid: String, val roles: List<PersonRole> = emptyList())

@Serializable
data class PersonRole(val roleEnum: PersonRoleEnum)

enum class PersonRoleEnum { STUDENT, TEACHER, PARENT }
