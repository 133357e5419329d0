/*
 * Looks up the school directory entry for route.schoolUrl to get its rpId, then, if passkeys are
 * supported, asks getCredentialUseCase for a saved credential and branches on the result type. A
 * passkey is used to log in through accountManager, after which selectedAccountAndPersonFlow is
 * collected so that each emission drives navigation. A saved password is fed into the normal
 * form-login path. An error result shows its message, and a missing or cancelled credential leaves
 * the screen unchanged.
 */
package world.respect.shared.viewmodel.manageuser.login

import io.github.aakira.napier.Napier
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import world.respect.credentials.passkey.GetCredentialUseCase
import world.respect.credentials.passkey.RespectPasskeyCredential
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.datalayer.RespectAppDataSource
import world.respect.shared.generated.resources.Res
import world.respect.shared.generated.resources.something_went_wrong
import world.respect.shared.resources.StringResourceUiText
import world.respect.shared.resources.StringUiText
import world.respect.shared.util.exception.getUiText

/**
 * Uses saved credentials only when passkeys are supported. Any Throwable but cancellation is logged
 * and shown as UI text, never rethrown.
 */
suspend fun LoginViewModel.loadSchoolAndCredentials(
    respectAppDataSource: RespectAppDataSource,
    getCredentialUseCase: GetCredentialUseCase
) {
    try {
        val schoolDirectoryEntry = respectAppDataSource.schoolDirectoryEntryDataSource
            .getSchoolDirectoryEntryByUrl(route.schoolUrl).let {
                // Only a ready state yields an entry; loading or error states become null, and
                // rpId then becomes null too.
                if(it is DataReadyState) it.data else null
            }
        val rpId = schoolDirectoryEntry?.rpId

        val isPasskeySupported = checkPasskeySupportUseCase()

        if (isPasskeySupported) {
            // A null rpId is passed as an empty string, so the credential request still runs
            // without a directory entry.
            val credentialResult = getCredentialUseCase(
                schoolWebUrl = rpId ?: ""
            )

            when (credentialResult) {
                is GetCredentialUseCase.PasskeyCredentialResult -> {
                    accountManager.login(
                        credential = RespectPasskeyCredential(credentialResult.passkeyWebAuthNResponse),
                        endpoint = route.schoolUrl,
                    )
                    // collect returns only when the flow completes, so this call stays suspended
                    // while the flow emits, and each emission issues a navigation command.
                    accountManager.selectedAccountAndPersonFlow.collect(
                        LoadSchoolNavigationCollector(this)
                    )
                }

                is GetCredentialUseCase.PasswordCredentialResult -> {
                    onUsernameChanged(credentialResult.credentialUsername)
                    onPasswordChanged(credentialResult.password)
                    // Set before onClickLogin so that loginWithPassword, which saves only when
                    // this flag is false, does not save the password a second time.
                    usingSavedPassword = true
                    onClickLogin()
                }

                is GetCredentialUseCase.Error -> {
                    // A null message is shown as empty text rather than the generic error.
                    val errorMessage = credentialResult.message ?: ""
                    _uiState.update {
                        it.copy(
                            uiText = StringUiText(errorMessage)
                        )
                    }
                }

                is GetCredentialUseCase.NoCredentialAvailableResult,
                is GetCredentialUseCase.UserCanceledResult -> {
                    //Nothing to do
                }
            }
        }
    } catch (t: Throwable) {
        // Rethrown because catching Throwable would otherwise also catch coroutine cancellation
        // and stop it from propagating.
        if (t is CancellationException) throw t
        Napier.w("LoginViewModel: Exception logging in", t)
        // Falls back to the generic message when the exception has no UI text of its own.
        _uiState.update { prev ->
            prev.copy(
                uiText = t.getUiText() ?: StringResourceUiText(Res.string.something_went_wrong)
            )
        }
    }
}
