/*
 * Result of a data load: DataReadyState carries the data, NoDataLoadedState carries a reason, and
 * both carry metadata. In that metadata, lastModified defaults to -1, meaning unknown.
 */
package world.respect.lib.dataloadstate

sealed class DataLoadState<T> {
    abstract val metaInfo: DataLoadMetaInfo
}

data class DataReadyState<T>(
    val data: T,
    override val metaInfo: DataLoadMetaInfo = DataLoadMetaInfo(),
) : DataLoadState<T>()

data class NoDataLoadedState<T>(
    val reason: Reason,
    override val metaInfo: DataLoadMetaInfo = DataLoadMetaInfo(),
) : DataLoadState<T>() {
    enum class Reason { NOT_FOUND }
}

data class DataLoadMetaInfo(
    val lastModified: Long = LAST_MODIFIED_UNKNOWN,
    val etag: String? = null,
    val consistentThrough: Long? = null,
    val permissionsLastModified: Long? = null,
) {
    companion object {
        const val LAST_MODIFIED_UNKNOWN = -1L
    }
}

class DataLoadParams
