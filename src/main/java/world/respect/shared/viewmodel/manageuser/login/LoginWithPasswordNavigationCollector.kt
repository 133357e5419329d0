/*
 * Maps each session-and-person emission to a navigation command with popUpToInclusive set, using
 * the same child-or-not rule as LoadSchoolNavigationCollector.
 */
package world.respect.shared.viewmodel.manageuser.login

import kotlinx.coroutines.flow.FlowCollector
import world.respect.shared.domain.account.RespectSessionAndPerson
import world.respect.shared.navigation.AssignmentList
import world.respect.shared.navigation.NavCommand
import world.respect.shared.navigation.RespectAppLauncher

class LoginWithPasswordNavigationCollector(
    private val viewModel: LoginViewModel
) : FlowCollector<RespectSessionAndPerson?> {
    override suspend fun emit(value: RespectSessionAndPerson?) {
        // Comparing with == true sends both a null value and a non-child person to
        // RespectAppLauncher.
        val nextRoute = if (value?.isChild() == true) {
            AssignmentList
        } else {
            RespectAppLauncher()
        }
        viewModel._navCommandFlow.tryEmit(NavCommand.Navigate(nextRoute, popUpToInclusive = true))
    }
}
