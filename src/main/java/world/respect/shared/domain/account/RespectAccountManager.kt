/*
 * Signs a user in to a school from the directory and publishes the resulting session and person in
 * a StateFlow, which stays null until the first successful login.
 */
package world.respect.shared.domain.account

import io.ktor.http.Url
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import world.respect.credentials.passkey.RespectCredential
import world.respect.datalayer.RespectAppDataSource
import world.respect.lib.dataloadstate.DataReadyState

class RespectAccountManager(
    private val respectAppDataSource: RespectAppDataSource,
    private val signInService: SchoolSignInService,
) {
    private val _selectedAccountAndPersonFlow = MutableStateFlow<RespectSessionAndPerson?>(null)

    val selectedAccountAndPersonFlow: StateFlow<RespectSessionAndPerson?> = _selectedAccountAndPersonFlow.asStateFlow()

    suspend fun login(credential: RespectCredential, endpoint: Url) {
        // An unknown school throws before the sign-in service is called. A refused credential
        // throws from signIn and leaves the flow unchanged.
        val school = respectAppDataSource.schoolDirectoryEntryDataSource.getSchoolDirectoryEntryByUrl(endpoint)
            .let { it as? DataReadyState }?.data ?: throw IllegalArgumentException("Unknown school: $endpoint")
        val signedIn = signInService.signIn(credential, endpoint)
        _selectedAccountAndPersonFlow.value = RespectSessionAndPerson(
            RespectSession(RespectAccount(signedIn.person.guid, school)),
            signedIn.person,
            signedIn.relatedPersons,
        )
    }
}
