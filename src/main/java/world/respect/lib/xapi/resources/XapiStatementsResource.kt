/*
 * Contract for reading and posting xAPI statements. GetStatementParams is built from a request's
 * query, and each filter is null when its parameter is absent.
 */
package world.respect.lib.xapi.resources

import io.ktor.http.Parameters
import kotlinx.serialization.json.Json
import world.respect.lib.dataloadstate.DataLoadParams
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.xapi.model.XapiAgent
import world.respect.lib.xapi.model.XapiStatement
import world.respect.lib.xapi.model.XapiStatementResult

interface XapiStatementsResource {

    suspend fun get(params: GetStatementParams, loadParams: DataLoadParams): DataLoadState<XapiStatementResult>

    suspend fun post(statements: List<XapiStatement>): DataLoadState<List<String>>

    data class GetStatementParams(
        val statementId: String?,
        val agent: XapiAgent?,
        val verb: String?,
        val activity: String?,
    ) {
        companion object {
            /**
             * agent arrives as JSON text and is decoded with the given Json, so text that does not
             * decode makes decodeFromString throw. For a repeated parameter, only its first value
             * is read.
             */
            fun fromParams(queryParams: Parameters, json: Json) = GetStatementParams(
                queryParams["statementId"],
                queryParams["agent"]?.let { json.decodeFromString<XapiAgent>(it) },
                queryParams["verb"],
                queryParams["activity"],
            )
        }
    }
}
