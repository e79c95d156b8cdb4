package io.github.dorrario.vrcm.network.api.worlds.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A world as the favorites list returns it: the world plus the favorite's id and group.
 */
@Serializable
data class FavoritedWorld(
    val id: String,
    val name: String = "",
    val authorId: String = "",
    val authorName: String = "",
    val description: String = "",
    val capacity: Int = 0,
    val recommendedCapacity: Int = 0,
    val releaseStatus: String = "",
    val imageUrl: String = "",
    val thumbnailImageUrl: String = "",
    val organization: String = "",
    val version: Int = 0,
    val favoriteId: String = "",
    val favoriteGroup: String = "",
    val favorites: Int = 0,
    val featured: Boolean = false,
    val heat: Int = 0,
    val popularity: Int = 0,
    val occupants: Int? = null,
    val visits: Int = 0,
    val tags: List<String> = emptyList(),
    val publicOrganization: Boolean = false,
    val createdAt: String = "",
    val updatedAt: String = "",
    val publicationDate: String = "",
    val labsPublicationDate: String = "",
    val unityPackages: List<JsonElement> = emptyList(),
    val udonProducts: List<String> = emptyList(),
    val urlList: List<String>? = null,
    val avatarScalingDisabled: Boolean? = null,
    val previewYoutubeId: String? = null,
)
