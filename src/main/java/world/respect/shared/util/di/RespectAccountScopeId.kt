/*
 * Identifies an account's Koin scope; scopeId joins the person guid and school URL as guid@url.
 */
package world.respect.shared.util.di

import io.ktor.http.Url
import world.respect.datalayer.AuthenticatedUserPrincipalId

data class RespectAccountScopeId(
    val schoolUrl: Url,
    val principalId: AuthenticatedUserPrincipalId,
) {
    val scopeId: String
        get() = "${principalId.guid}@$schoolUrl"
}
