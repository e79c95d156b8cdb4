/*
 * A favorite group decoded by kotlinx.serialization; no field has a default, so any missing key
 * fails decoding.
 */
package io.github.dorrario.vrcm.network.api.favorite.data

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteGroupData(
    val id: String,
    val ownerId: String,
    val type: String,
    val visibility: String,
    val displayName: String,
    val name: String,
    val ownerDisplayName: String,
    val tags: List<String>
)
