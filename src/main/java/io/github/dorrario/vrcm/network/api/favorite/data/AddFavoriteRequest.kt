/*
 * Kotlinx-serializable payload pairing a favorite type and favoriteId with a list of tags.
 */
package io.github.dorrario.vrcm.network.api.favorite.data

import kotlinx.serialization.Serializable

@Serializable
data class AddFavoriteRequest(
    val type: String,
    val favoriteId:String,
    val tags: List<String>,
)
