package world.respect.shared.domain.account

import io.ktor.http.Url
import world.respect.credentials.passkey.RespectCredential
import world.respect.datalayer.school.model.Person

/** The school's sign-in service: refuses a credential by throwing an exception with a message. */
interface SchoolSignInService {
    suspend fun signIn(credential: RespectCredential, schoolUrl: Url): SchoolSignInResult
}

data class SchoolSignInResult(val person: Person, val relatedPersons: List<Person>)
