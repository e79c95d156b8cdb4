/*
 * Loads the online friends, groups them by their location string, and publishes the groups as a
 * Compose-observed map. For instance locations it fetches each world once per refresh to attach
 * the world's name and image. A refresh either replaces the whole map or, on failure, leaves the
 * old one and shows a toast. refreshFriendLocation is the fire-and-forget entry that shows the
 * indicator, while doRefreshFriendLocation can run quietly from a caller's own coroutine.
 */
package io.github.dorrario.vrcm.presentation.screens.home.pager

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import io.github.dorrario.vrcm.core.shared.SharedFlowCentre
import io.github.dorrario.vrcm.core.shared.toastError
import io.github.dorrario.vrcm.network.api.friends.FriendsApi
import io.github.dorrario.vrcm.network.api.worlds.WorldsApi
import io.github.dorrario.vrcm.network.api.worlds.data.WorldData
import io.github.dorrario.vrcm.presentation.screens.home.data.FriendLocation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * The online friends, grouped by where they are.
 */
class FriendLocationPagerModel(
    private val friendsApi: FriendsApi,
    private val worldsApi: WorldsApi,
) : ScreenModel {

    /**
     * Compose state with a private setter, so only a refresh replaces the map and any reader in
     * composition recomposes when it does.
     */
    var friendLocationMap: Map<String, FriendLocation> by mutableStateOf(emptyMap())
        private set

    /**
     * This flag is only raised when a refresh asks to show it, but it is always cleared when a
     * refresh ends.
     */
    var isRefreshing: Boolean by mutableStateOf(false)
        private set

    /**
     * Loads the online friends and groups them: one entry an instance (with its world's name and
     * image), then "private", "traveling" and "offline" (on the website).
     */
    suspend fun doRefreshFriendLocation(showRefreshing: Boolean) {
        // With showRefreshing false the indicator stays as it was, so a background reload does not
        // flash the spinner.
        if (showRefreshing) isRefreshing = true
        runCatching {
            // This cache lives for one refresh, so several instances of the same world cost one
            // fetchWorld call.
            val worlds = mutableMapOf<String, WorldData>()
            // groupBy keeps locations in order of first appearance. The sort key comes from
            // indexOf, which is -1 for instances, so instances come first. Because sortedBy is
            // stable, ["offline", "wrld_a:1", "private", "wrld_b:2"] becomes wrld_a:1, wrld_b:2,
            // private, offline.
            friendsApi.fetchFriends(offline = false)
                .groupBy { it.location }
                .toList()
                .sortedBy { (location, _) -> listOf("private", "traveling", "offline").indexOf(location) }
                .associate { (location, friends) ->
                    val world = if (location.startsWith("wrld_")) {
                        // The world id is the part before the first colon. Example: "wrld_a:1"
                        // gives "wrld_a".
                        val worldId = location.substringBefore(':')
                        // A failing fetchWorld throws out of runCatching, so one bad world fails
                        // the whole refresh and the old map stays.
                        worlds.getOrPut(worldId) { worldsApi.fetchWorld(worldId) }
                    } else null
                    // Each friend is wrapped in its own mutable state, matching FriendLocation's
                    // List<State<FriendData>>.
                    location to FriendLocation(location, friends.map { mutableStateOf(it) }, world?.name, world?.imageUrl)
                }
        }.onSuccess {
            // The map is swapped only on success, in one assignment, so observers never see a
            // half-built grouping.
            friendLocationMap = it
        }.onFailure {
            // Cancellation is not shown as an error toast. Other failures are.
            if (it !is CancellationException) SharedFlowCentre.toastError(it)
        }
        // This line runs after success and failure alike.
        isRefreshing = false
    }

    /**
     * The refresh runs in screenModelScope, which Voyager cancels when the screen model is
     * disposed.
     */
    fun refreshFriendLocation() {
        screenModelScope.launch { doRefreshFriendLocation(true) }
    }
}
