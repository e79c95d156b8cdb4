package io.github.dorrario.vrcm.presentation.screens.home.data

import androidx.compose.runtime.State
import io.github.dorrario.vrcm.network.api.friends.date.FriendData

/**
 * Friends at one place: an instance ("worldId:instanceId"), "private", "traveling" or "offline"
 * (on the website). [worldName] and [worldImageUrl] are filled for instances.
 */
data class FriendLocation(
    val location: String,
    val friends: List<State<FriendData>>,
    val worldName: String? = null,
    val worldImageUrl: String? = null,
)
