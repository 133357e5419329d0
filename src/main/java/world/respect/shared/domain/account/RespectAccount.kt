/*
 * Holds a signed-in user's guid and school, and derives a scope id from the school's self value
 * and that guid.
 */
package world.respect.shared.domain.account

import kotlinx.serialization.Serializable
import world.respect.datalayer.AuthenticatedUserPrincipalId
import world.respect.datalayer.respect.model.SchoolDirectoryEntry
import world.respect.shared.util.di.RespectAccountScopeId

@Serializable
data class RespectAccount(
    val userGuid: String,
    val school: SchoolDirectoryEntry,
    val startedViaParent: Boolean = false
) {

    /**
     * Recomputed on each read from school.self and userGuid only, so startedViaParent never
     * changes the result.
     */
    val scopeId: String
        get() = RespectAccountScopeId(school.self, AuthenticatedUserPrincipalId(userGuid)).scopeId
}
