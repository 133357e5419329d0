/*
 * Credential types passed between the login flow and sign-in. A RespectCredential is either a
 * username and password or a passkey response. GetCredentialUseCase answers a school web URL with
 * one of five results: a passkey, a password, an error, nothing available, or a cancel by the
 * user. The other two interfaces report passkey support and store a password.
 */
package world.respect.credentials.passkey

sealed interface RespectCredential

data class RespectPasswordCredential(val username: String, val password: String) : RespectCredential

data class RespectPasskeyCredential(val passkeyWebAuthNResponse: String) : RespectCredential

fun interface GetCredentialUseCase {
    suspend operator fun invoke(schoolWebUrl: String): CredentialResult

    sealed interface CredentialResult

    data class PasskeyCredentialResult(val passkeyWebAuthNResponse: String) : CredentialResult

    data class PasswordCredentialResult(val credentialUsername: String, val password: String) : CredentialResult

    data class Error(val message: String?) : CredentialResult

    data object NoCredentialAvailableResult : CredentialResult

    data object UserCanceledResult : CredentialResult
}

fun interface CheckPasskeySupportUseCase {
    operator fun invoke(): Boolean
}

fun interface SavePasswordUseCase {
    suspend operator fun invoke(username: String, password: String)
}
