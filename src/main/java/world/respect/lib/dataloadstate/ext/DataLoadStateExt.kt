/*
 * Gives a load's lastModified for an HTTP header, or null while it holds the unknown marker -1.
 */
package world.respect.lib.dataloadstate.ext

import world.respect.lib.dataloadstate.DataLoadMetaInfo
import world.respect.lib.dataloadstate.DataLoadState

fun DataLoadState<*>.lastModifiedForHttpResponseHeader(): Long? =
    metaInfo.lastModified.takeIf { it != DataLoadMetaInfo.LAST_MODIFIED_UNKNOWN }
