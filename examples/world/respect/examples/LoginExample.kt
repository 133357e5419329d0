/*
 * Drives the login view model without a UI. It builds a directory holding only the given school,
 * with the school's host as rpId, plus an account manager on the stub sign-in service and a
 * private scope. If a username and password are given, it types them and submits. It then waits
 * for a navigation command or a message, whichever comes first. The device stub acts as credential
 * source, passkey check and password store, so a device passed to several calls carries whatever
 * one call saved into the next.
 */
package world.respect.examples

import io.ktor.http.Url
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import world.respect.credentials.passkey.DeviceCredentialManagerStub
import world.respect.credentials.passkey.GetCredentialUseCase
import world.respect.datalayer.RespectAppDataSource
import world.respect.datalayer.respect.model.SchoolDirectoryEntry
import world.respect.shared.domain.account.RespectAccountManager
import world.respect.shared.domain.account.StubSchoolSignInService
import world.respect.shared.navigation.LoginScreen
import world.respect.shared.viewmodel.manageuser.login.LoginViewModel

/** Opens the login screen on a device, types what is given, and answers what the screen shows first. */
suspend fun openLoginScreen(
    schoolUrl: Url,
    device: DeviceCredentialManagerStub,
    typed: Pair<String, String>? = null,
    getCredentialUseCase: GetCredentialUseCase = device,
): Any? {
    val respectAppDataSource = RespectAppDataSource(listOf(SchoolDirectoryEntry(schoolUrl, schoolUrl.host)))
    val accountManager = RespectAccountManager(respectAppDataSource, StubSchoolSignInService())
    val scope = CoroutineScope(Dispatchers.Default)
    val viewModel = LoginViewModel(
        LoginScreen(schoolUrl), accountManager, respectAppDataSource, getCredentialUseCase, device, device, scope
    )
    typed?.also { viewModel.apply { onUsernameChanged(it.first); onPasswordChanged(it.second); onClickLogin() } }
    // Gives null if neither arrives within 3000 ms; the scope is then cancelled, which stops the
    // coroutines the view model launched in it.
    return withTimeoutOrNull(3000) {
        // mapNotNull skips states without a message, so the initial empty state never counts as
        // the answer.
        merge(viewModel.navCommandFlow, viewModel.uiState.mapNotNull { it.uiText }).first()
    }.also { scope.cancel() }
}

fun main(args: Array<String>) = runBlocking {
    val (schoolUrl, username, password) = args
    val device = DeviceCredentialManagerStub()
    println("Login screen: ${openLoginScreen(Url(schoolUrl), device, username to password)}")
    println("Login screen again: ${openLoginScreen(Url(schoolUrl), device) ?: "no saved credential"}")
}
