/*
 * In-memory school directory: RespectAppDataSource exposes one SchoolDirectoryEntryDataSource
 * built from the given list.
 */
package world.respect.datalayer

import io.ktor.http.Url
import world.respect.datalayer.respect.model.SchoolDirectoryEntry
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.dataloadstate.NoDataLoadedState

class RespectAppDataSource(schools: List<SchoolDirectoryEntry>) {
    val schoolDirectoryEntryDataSource = SchoolDirectoryEntryDataSource(schools)
}

class SchoolDirectoryEntryDataSource(private val schools: List<SchoolDirectoryEntry>) {
    /**
     * Finds the first entry whose self equals the URL; with no match it gives a NOT_FOUND state,
     * never null.
     */
    suspend fun getSchoolDirectoryEntryByUrl(url: Url): DataLoadState<SchoolDirectoryEntry> =
        schools.find { it.self == url }?.let { DataReadyState(it) }
            ?: NoDataLoadedState(NoDataLoadedState.Reason.NOT_FOUND)
}
