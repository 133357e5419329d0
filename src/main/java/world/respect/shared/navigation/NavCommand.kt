/*
 * Navigation commands and routes. RespectAppLauncher is a plain class, so two instances never
 * compare equal and need a type check.
 */
package world.respect.shared.navigation

import io.ktor.http.Url

sealed interface NavCommand {
    data class Navigate(val destination: RespectAppRoute, val popUpToInclusive: Boolean) : NavCommand
}

interface RespectAppRoute

data object AssignmentList : RespectAppRoute

class RespectAppLauncher : RespectAppRoute

data class LoginScreen(val schoolUrl: Url) : RespectAppRoute
