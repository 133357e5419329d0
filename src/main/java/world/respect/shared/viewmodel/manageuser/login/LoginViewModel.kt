/*
 * Holds the login screen's state (typed username and password plus an optional message) and emits
 * navigation commands. Loading the school and stored credentials starts in the given scope as soon
 * as the object is built. Each login click also runs in that scope, so both run concurrently with
 * whatever the caller does next.
 */
package world.respect.shared.viewmodel.manageuser.login

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import world.respect.credentials.passkey.CheckPasskeySupportUseCase
import world.respect.credentials.passkey.GetCredentialUseCase
import world.respect.credentials.passkey.SavePasswordUseCase
import world.respect.datalayer.RespectAppDataSource
import world.respect.shared.domain.account.RespectAccountManager
import world.respect.shared.navigation.LoginScreen
import world.respect.shared.navigation.NavCommand
import world.respect.shared.resources.UiText

data class LoginUiState(
    val username: String = "",
    val password: String = "",
    val uiText: UiText? = null,
)

class LoginViewModel(
    val route: LoginScreen,
    val accountManager: RespectAccountManager,
    respectAppDataSource: RespectAppDataSource,
    getCredentialUseCase: GetCredentialUseCase,
    val checkPasskeySupportUseCase: CheckPasskeySupportUseCase,
    val savePasswordUseCase: SavePasswordUseCase,
    private val scope: CoroutineScope,
) {
    var usingSavedPassword = false

    internal val _uiState = MutableStateFlow(LoginUiState())

    val uiState = _uiState.asStateFlow()

    /**
     * replay = 1 keeps the last command for a collector that subscribes after it was sent, so a
     * caller awaiting first() does not miss it.
     */
    internal val _navCommandFlow = MutableSharedFlow<NavCommand>(replay = 1)

    val navCommandFlow = _navCommandFlow.asSharedFlow()

    init {
        // respectAppDataSource and getCredentialUseCase are plain constructor parameters,
        // reachable only here during construction.
        scope.launch { loadSchoolAndCredentials(respectAppDataSource, getCredentialUseCase) }
    }

    fun onUsernameChanged(username: String) = _uiState.update { it.copy(username = username) }

    fun onPasswordChanged(password: String) = _uiState.update { it.copy(password = password) }

    fun onClickLogin() {
        // Reads the state at click time, so edits made after the click do not change this attempt.
        val state = _uiState.value
        scope.launch { loginWithPassword(state.username, state.password) }
    }
}
