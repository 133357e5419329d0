/*
 * Keeps xAPI statements in a list in memory, serving filtered reads and appending posts. Both run
 * under a lock on this object, so a post and a read never interleave. Every result carries
 * metadata built from the time of the last post and the statement count.
 */
package world.respect.datalayer.school.xapi

import java.util.UUID
import kotlin.time.Clock
import world.respect.lib.dataloadstate.DataLoadMetaInfo
import world.respect.lib.dataloadstate.DataLoadParams
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.dataloadstate.NoDataLoadedState
import world.respect.lib.xapi.model.XapiStatement
import world.respect.lib.xapi.model.XapiStatementResult
import world.respect.lib.xapi.resources.XapiStatementsResource

class XapiStatementsResourceInMemory : XapiStatementsResource {

    private val statements = mutableListOf<XapiStatement>()

    private var lastModified = Clock.System.now()

    /**
     * Example: a last post at 1700 ms since the epoch with 3 statements gives lastModified 1700
     * and the ETag "1700-3", quotes included. Any post therefore changes the ETag.
     */
    private val metaInfo: DataLoadMetaInfo
        get() = lastModified.toEpochMilliseconds().let { DataLoadMetaInfo(it, "\"$it-${statements.size}\"") }

    override suspend fun get(
        params: XapiStatementsResource.GetStatementParams,
        loadParams: DataLoadParams,
    ): DataLoadState<XapiStatementResult> = synchronized(this) {
        // A null parameter matches everything. An agent matches on mbox and account only, ignoring
        // name, and both must equal the actor's, nulls included.
        val found = statements.filter {
            (params.statementId == null || it.id == params.statementId)
                && (params.agent == null || (it.actor.mbox == params.agent.mbox && it.actor.account == params.agent.account))
                && (params.verb == null || it.verb.id == params.verb)
                && (params.activity == null || it.`object`.id == params.activity)
        }
        // Only a lookup by id reports NOT_FOUND; any other query that matches nothing returns an
        // empty result.
        if (params.statementId != null && found.isEmpty()) {
            NoDataLoadedState(NoDataLoadedState.Reason.NOT_FOUND, metaInfo)
        } else {
            DataReadyState(XapiStatementResult(found), metaInfo)
        }
    }

    override suspend fun post(statements: List<XapiStatement>): DataLoadState<List<String>> = synchronized(this) {
        lastModified = Clock.System.now()
        val stored = statements.map {
            // The whole batch shares one stored time. A missing id gets a random UUID, while a
            // given id is kept as it is.
            it.copy(id = it.id ?: UUID.randomUUID().toString(), stored = lastModified.toString())
        }
        this.statements += stored
        DataReadyState(stored.map { it.id!! }, metaInfo)
    }
}
