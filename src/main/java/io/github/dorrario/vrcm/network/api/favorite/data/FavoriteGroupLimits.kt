/*
 * Three required integers, one each for avatar, friend and world.
 */
package io.github.dorrario.vrcm.network.api.favorite.data

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteGroupLimits(
    val avatar: Int,
    val friend: Int,
    val world: Int
)
