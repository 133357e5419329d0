/*
 * Registers GET and POST handlers under "statements" that call an XapiStatementsResource fetched
 * per request from the statementResource lambda, by default from the account-scoped
 * SchoolDataSource. Both handlers copy the resource response's metadata into ETag, Last-Modified,
 * X-Consistent-Through and X-Permissions-Last-Modified headers, then answer 304, the data, 404 or
 * 503. Headers are written before the conditional checks, so a 304 still carries them. GET takes
 * its filters from the query string, and POST accepts one statement or an array.
 */
package world.respect.server.routes.school.xapi

import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.toHttpDate
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.util.date.GMTDate
import kotlin.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import world.respect.datalayer.SchoolDataSource
import world.respect.lib.dataloadstate.DataLoadParams
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.dataloadstate.NoDataLoadedState
import world.respect.lib.dataloadstate.ext.lastModifiedForHttpResponseHeader
import world.respect.lib.xapi.model.XapiSingleItemToListSerializer
import world.respect.lib.xapi.resources.XapiStatementsResource
import world.respect.server.util.ext.requireAccountScope
import world.respect.server.util.ext.validateIfNotModifiedSince

/**
 * The lambda is invoked inside each handler, so the resource is resolved against that call's
 * account scope; json parses query parameters and decodes POST bodies.
 */
fun Route.XapiStatementsResourceRoute(
    statementResource: (ApplicationCall) -> XapiStatementsResource =  {
        it.requireAccountScope().get<SchoolDataSource>().xapiResource.statements
    },
    json: Json
) {

    get("statements") {
        // The response depends on the caller's credentials, so caches must key on the
        // Authorization header.
        call.response.header("Vary", "Authorization")

        val statementsResource = statementResource(call)
        val statementResponse = statementsResource.get(
            XapiStatementsResource.GetStatementParams.fromParams(
                queryParams = call.request.queryParameters,
                json = json
            ),
            DataLoadParams()
        )

        statementResponse.metaInfo.etag?.also { call.response.header(HttpHeaders.ETag, it) }
        // The value is epoch milliseconds, as Instant.fromEpochMilliseconds below shows; GMTDate
        // turns it into HTTP date form, e.g. 0 becomes Thu, 01 Jan 1970 00:00:00 GMT.
        val lastModTimeStamp = statementResponse.lastModifiedForHttpResponseHeader()
        lastModTimeStamp?.also { call.response.header(HttpHeaders.LastModified, GMTDate(lastModTimeStamp).toHttpDate()) }

        statementResponse.metaInfo.consistentThrough?.also {
            call.response.header("X-Consistent-Through", it.toString())
        }

        statementResponse.metaInfo.permissionsLastModified?.also {
            call.response.header("X-Permissions-Last-Modified", it.toString())
        }

        // This check runs only when a last-modified time exists; if it passes, the handler returns
        // 304 early and the If-None-Match test is skipped.
        if(lastModTimeStamp != null &&
            call.request.validateIfNotModifiedSince(Instant.fromEpochMilliseconds(lastModTimeStamp))
            ) {
            call.respond(HttpStatusCode.NotModified)
            return@get
        }

        val ifNoneMatchRequestHeader = call.request.headers[HttpHeaders.IfNoneMatch]
        // The header is compared to the etag as one exact string, so a header that lists several
        // tags does not match.
        if(ifNoneMatchRequestHeader != null && ifNoneMatchRequestHeader == statementResponse.metaInfo.etag) {
            call.respond(HttpStatusCode.NotModified)
        }else if(statementResponse is DataReadyState) {
            call.respond(statementResponse.data)
        }else if(statementResponse is NoDataLoadedState
            && statementResponse.reason == NoDataLoadedState.Reason.NOT_FOUND) {
            // Only the NOT_FOUND reason maps to 404; other NoDataLoadedState reasons and any other
            // state type fall through to 503.
            call.respond(HttpStatusCode.NotFound)
        }else {
            call.respond(HttpStatusCode.ServiceUnavailable)
        }

    }

    post("statements") {
        call.response.header("Vary", "Authorization")
        // The body is read as a generic JsonElement so that the serializer can accept a single
        // object or an array, giving a list in both cases.
        val rawJsonBody = call.receive<JsonElement>()
        //might have either {} or [{}, {}, etc]
        val statements = json.decodeFromJsonElement(
            XapiSingleItemToListSerializer, rawJsonBody
        )

        val statementsResource = statementResource(call)
        // The store response goes through the same header copying, conditional checks and status
        // mapping as GET.
        val statementStoreResponse = statementsResource.post(statements)

        statementStoreResponse.metaInfo.etag?.also { call.response.header(HttpHeaders.ETag, it) }
        val lastModTimeStamp = statementStoreResponse.lastModifiedForHttpResponseHeader()
        lastModTimeStamp?.also { call.response.header(HttpHeaders.LastModified, GMTDate(lastModTimeStamp).toHttpDate()) }

        statementStoreResponse.metaInfo.consistentThrough?.also {
            call.response.header("X-Consistent-Through", it.toString())
        }

        statementStoreResponse.metaInfo.permissionsLastModified?.also {
            call.response.header("X-Permissions-Last-Modified", it.toString())
        }

        if(lastModTimeStamp != null &&
            call.request.validateIfNotModifiedSince(Instant.fromEpochMilliseconds(lastModTimeStamp))
        ) {
            call.respond(HttpStatusCode.NotModified)
            return@post
        }

        val ifNoneMatchRequestHeader = call.request.headers[HttpHeaders.IfNoneMatch]
        if(ifNoneMatchRequestHeader != null && ifNoneMatchRequestHeader == statementStoreResponse.metaInfo.etag) {
            call.respond(HttpStatusCode.NotModified)
        }else if(statementStoreResponse is DataReadyState) {
            call.respond(statementStoreResponse.data)
        }else if(statementStoreResponse is NoDataLoadedState
            && statementStoreResponse.reason == NoDataLoadedState.Reason.NOT_FOUND) {
            call.respond(HttpStatusCode.NotFound)
        }else {
            call.respond(HttpStatusCode.ServiceUnavailable)
        }

    }

}
