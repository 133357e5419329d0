/*
 * Drives the login view model through openLoginScreen and checks the first thing the screen shows:
 * a navigation with popUpToInclusive set, or a message.
 */
package world.respect.shared.viewmodel.manageuser.login

import io.ktor.http.Url
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import world.respect.credentials.passkey.DeviceCredentialManagerStub
import world.respect.credentials.passkey.GetCredentialUseCase
import world.respect.examples.openLoginScreen
import world.respect.shared.navigation.AssignmentList
import world.respect.shared.navigation.NavCommand
import world.respect.shared.navigation.RespectAppLauncher
import world.respect.shared.resources.StringUiText

class LoginViewModelTest {

    private val schoolUrl = Url("https://school.example.org/")

    private fun open(typed: Pair<String, String>?, device: DeviceCredentialManagerStub = DeviceCredentialManagerStub()) =
        runBlocking { openLoginScreen(schoolUrl, device, typed) }

    private fun Any?.destination() = assertIs<NavCommand.Navigate>(this).also { assertTrue(it.popUpToInclusive) }.destination

    @Test
    fun givenPasswordOrSavedCredential_whenLogin_thenNavigates() {
        val device = DeviceCredentialManagerStub()
        // Reusing the device lets the second open, with nothing typed, sign in from what the first
        // one saved.
        assertIs<RespectAppLauncher>(open("teacher" to "teacherpass", device).destination())
        assertIs<RespectAppLauncher>(open(null, device).destination())
        // A student lands on the assignment list and a teacher on the app launcher; the launcher
        // is a plain class, so it is checked by type.
        assertEquals(AssignmentList, open("student" to "studentpass").destination())
        // The passkey is keyed by the school host, the same value openLoginScreen uses as rpId.
        val passkeyDevice = DeviceCredentialManagerStub(passkeys = mapOf(schoolUrl.host to "student-passkey"))
        assertEquals(AssignmentList, open(null, passkeyDevice).destination())
    }

    @Test
    fun givenRefusalOrCredentialError_whenLogin_thenShowsMessageInsteadOfNavigating() {
        // The sign-in service's refusal message is shown as literal text.
        assertEquals(StringUiText("Invalid username or password"), open("teacher" to "wrong"))
        // A credential error shows its message instead of navigating.
        val error = GetCredentialUseCase { GetCredentialUseCase.Error("No credential manager") }
        val shown = runBlocking { openLoginScreen(schoolUrl, DeviceCredentialManagerStub(), null, error) }
        assertEquals(StringUiText("No credential manager"), shown)
    }
}
