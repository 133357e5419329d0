/*
 * Stand-in for the device's credential manager: keeps a saved password and passkeys (by rpId) in
 * memory; passkey support is a flag.
 */
package world.respect.credentials.passkey

class DeviceCredentialManagerStub(
    private val passkeySupported: Boolean = true,
    private val passkeys: Map<String, String> = emptyMap(),
) : GetCredentialUseCase, CheckPasskeySupportUseCase, SavePasswordUseCase {

    private var savedPassword: RespectPasswordCredential? = null

    override fun invoke() = passkeySupported

    override suspend fun invoke(username: String, password: String) {
        savedPassword = RespectPasswordCredential(username, password)
    }

    override suspend fun invoke(schoolWebUrl: String) =
        passkeys[schoolWebUrl]?.let { GetCredentialUseCase.PasskeyCredentialResult(it) }
            ?: savedPassword?.let { GetCredentialUseCase.PasswordCredentialResult(it.username, it.password) }
            ?: GetCredentialUseCase.NoCredentialAvailableResult
}
