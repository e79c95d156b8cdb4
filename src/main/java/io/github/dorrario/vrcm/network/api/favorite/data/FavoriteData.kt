/*
 * Kotlinx-serializable record holding two identifiers, favoriteId and id, plus a tag list and type
 * string.
 */
package io.github.dorrario.vrcm.network.api.favorite.data

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteData(
    val favoriteId: String,
    val id: String,
    val tags: List<String>,
    val type: String,
)
