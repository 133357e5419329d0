/*
 * Serializable publication model: a title, links and image links. A link's rel, type and title are
 * optional, and images default to empty.
 */
package world.respect.lib.opds.model

import kotlinx.serialization.Serializable

@Serializable
data class Publication(
    val metadata: PublicationMetadata,
    val links: List<PublicationLink>,
    val images: List<PublicationLink> = emptyList(),
)

@Serializable
data class PublicationMetadata(val title: String)

@Serializable
data class PublicationLink(
    val href: String,
    val rel: String? = null,
    val type: String? = null,
    val title: String? = null,
)
