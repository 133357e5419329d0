/*
 * Request helpers: a call's school URL, the signed-in account's Koin scope, and an
 * If-Modified-Since check.
 */
package world.respect.server.util.ext

import io.ktor.http.HttpHeaders
import io.ktor.http.Url
import io.ktor.http.encodedPath
import io.ktor.http.fromHttpToGmtDate
import io.ktor.server.application.ApplicationCall
import io.ktor.server.auth.principal
import io.ktor.server.request.ApplicationRequest
import io.ktor.server.util.url
import kotlin.time.Instant
import org.koin.core.scope.Scope
import org.koin.ktor.ext.getKoin
import world.respect.datalayer.AuthenticatedUserPrincipalId
import world.respect.shared.util.di.RespectAccountScopeId

/**
 * Keeps the request's scheme, host and port, sets the path to / and drops the query.
 */
fun ApplicationCall.schoolUrl() = Url(url { encodedPath = "/"; parameters.clear() })

fun ApplicationCall.requireAccountScope(): Scope {
    val principal = checkNotNull(principal<AuthenticatedUserPrincipalId>()) { "No authenticated user" }
    // The scope id is guid@schoolUrl, so the same user on the same school reuses one scope.
    // Without a principal this throws IllegalStateException.
    return getKoin().getOrCreateScope<RespectAccountScopeId>(RespectAccountScopeId(schoolUrl(), principal).scopeId)
}

fun ApplicationRequest.validateIfNotModifiedSince(lastModified: Instant): Boolean {
    val since = headers[HttpHeaders.IfModifiedSince]
        ?.let { runCatching { it.fromHttpToGmtDate() }.getOrNull() } ?: return false
    // Compares whole seconds. Example: lastModified 10.9 s gives 10 and a header of 10 s gives
    // 10000 / 1000 = 10, so true. A missing or unparsable header gives false.
    return lastModified.epochSeconds <= since.timestamp / 1000
}
