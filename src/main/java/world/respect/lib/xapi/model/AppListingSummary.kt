package world.respect.lib.xapi.model

import io.ktor.http.Url
import io.ktor.http.UrlSerializer
import kotlin.time.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Summary of an app listing, pointing to the app's manifest.
 */
@Serializable
data class AppListingSummary(
    val activityId: String,
    val title: String,
    val description: String = "",
    @Serializable(with = UrlSerializer::class)
    val appManifestUrl: Url,
    @Serializable(with = UrlSerializer::class)
    val moreInfoUrl: Url? = null,
    @Contextual
    val lastModified: Instant,
)
