package io.github.dorrario.vrcm.presentation.screens.home.pager

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import io.github.dorrario.vrcm.network.api.friends.FriendsApi
import io.github.dorrario.vrcm.network.api.worlds.WorldsApi
import io.github.dorrario.vrcm.presentation.screens.home.data.FriendLocation
import kotlinx.coroutines.launch

/**
 * The online friends, grouped by where they are.
 */
class FriendLocationPagerModel(
    private val friendsApi: FriendsApi,
    private val worldsApi: WorldsApi,
) : ScreenModel {

    var friendLocationMap: Map<String, FriendLocation> by mutableStateOf(emptyMap())
        private set

    var isRefreshing: Boolean by mutableStateOf(false)
        private set

    suspend fun doRefreshFriendLocation(showRefreshing: Boolean) {
        // issue 7
    }

    fun refreshFriendLocation() {
        screenModelScope.launch { doRefreshFriendLocation(true) }
    }
}
