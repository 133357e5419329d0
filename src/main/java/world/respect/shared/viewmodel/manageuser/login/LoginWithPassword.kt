/*
 * Logs in with a username and password against route.schoolUrl and saves the password unless it
 * came from saved credentials. It then collects selectedAccountAndPersonFlow, and each emission
 * navigates through LoginWithPasswordNavigationCollector.
 */
package world.respect.shared.viewmodel.manageuser.login

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import world.respect.credentials.passkey.RespectPasswordCredential
import world.respect.shared.util.exception.getUiTextOrGeneric

suspend fun LoginViewModel.loginWithPassword(username: String, password: String) {
    try {
        accountManager.login(
            credential = RespectPasswordCredential(username, password),
            endpoint = route.schoolUrl,
            )
        // Reached only when login returns without throwing, so a login that throws skips saving.
        if(usingSavedPassword == false) {
            //Save the password
            savePasswordUseCase(username, password)
        }

        accountManager.selectedAccountAndPersonFlow.collect(
            LoginWithPasswordNavigationCollector(this)
        )
    } catch (e: Exception) {
        // Catching Exception also catches CancellationException, so it is rethrown to keep
        // cancellation working.
        if (e is CancellationException) throw e
        e.printStackTrace()
        _uiState.update {
            it.copy(
                uiText = e.getUiTextOrGeneric()
            )
        }
    }
}
