/*
 * A school in the directory: its URL, serialized through Ktor's UrlSerializer, plus an optional
 * rpId.
 */
package world.respect.datalayer.respect.model

import io.ktor.http.Url
import io.ktor.http.UrlSerializer
import kotlinx.serialization.Serializable

@Serializable
data class SchoolDirectoryEntry(
    @Serializable(with = UrlSerializer::class)
    val self: Url,
    val rpId: String?,
)
