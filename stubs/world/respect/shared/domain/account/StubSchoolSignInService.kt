/*
 * Stand-in for the school's sign-in service: checks a password or passkey credential against the
 * accounts in stubs/accounts.json.
 */
package world.respect.shared.domain.account

import io.ktor.http.Url
import java.io.File
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import world.respect.credentials.passkey.RespectCredential
import world.respect.credentials.passkey.RespectPasskeyCredential
import world.respect.credentials.passkey.RespectPasswordCredential
import world.respect.datalayer.school.model.Person

class StubSchoolSignInService : SchoolSignInService {

    @Serializable
    data class StubAccount(
        val username: String,
        val password: String,
        val passkey: String? = null,
        val person: Person,
        val relatedPersonGuids: List<String> = emptyList(),
    )

    private val accounts = Json.decodeFromString<List<StubAccount>>(File("stubs/accounts.json").readText())

    override suspend fun signIn(credential: RespectCredential, schoolUrl: Url): SchoolSignInResult {
        val account = accounts.find {
            when (credential) {
                is RespectPasswordCredential -> it.username == credential.username && it.password == credential.password
                is RespectPasskeyCredential -> it.passkey == credential.passkeyWebAuthNResponse
            }
        } ?: throw IllegalArgumentException("Invalid username or password")
        return SchoolSignInResult(account.person, accounts.map { it.person }.filter { it.guid in account.relatedPersonGuids })
    }
}
