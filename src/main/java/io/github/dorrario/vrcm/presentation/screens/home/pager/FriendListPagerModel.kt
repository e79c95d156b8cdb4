/*
 * Keeps the state for the home page's favorites pager: favorite friends by group and favorited
 * worlds, each narrowed by an optional selected group and a shared search text. Refresh calls load
 * data from FavoriteService and the friends or worlds API into private state flows. Combined flows
 * then derive the visible lists and their counts, all shared eagerly in screenModelScope. A
 * counter lets overlapping refreshes keep isRefreshing true until the last one ends.
 */
package io.github.dorrario.vrcm.presentation.screens.home.pager

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import io.github.dorrario.vrcm.core.shared.SharedFlowCentre
import io.github.dorrario.vrcm.core.shared.toastError
import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.network.api.favorite.data.FavoriteGroupData
import io.github.dorrario.vrcm.network.api.friends.FriendsApi
import io.github.dorrario.vrcm.network.api.friends.date.FriendData
import io.github.dorrario.vrcm.network.api.worlds.WorldsApi
import io.github.dorrario.vrcm.network.api.worlds.data.FavoritedWorld
import io.github.dorrario.vrcm.network.api.worlds.data.WorldData
import io.github.dorrario.vrcm.presentation.compoments.SearchTabType
import io.github.dorrario.vrcm.service.FavoriteService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

// Builds a favorited world entry for a locally stored favorite group
private fun WorldData.toFavoritedWorldForLocal(localGroupName: String, wid: String) = FavoritedWorld(
    authorId = authorId,
    authorName = authorName,
    id = id,
    name = name,
    description = description,
    capacity = capacity,
    recommendedCapacity = recommendedCapacity,
    releaseStatus = releaseStatus,
    imageUrl = imageUrl,
    thumbnailImageUrl = thumbnailImageUrl,
    organization = organization,
    version = version,
    favoriteId = "local|${FavoriteType.World.value}|$wid",
    favoriteGroup = localGroupName,
    favorites = favorites,
    featured = featured,
    heat = heat,
    popularity = popularity,
    occupants = null,
    visits = visits,
    tags = tags,
    publicOrganization = true,
    createdAt = createdAt,
    updatedAt = updatedAt,
    publicationDate = publicationDate,
    labsPublicationDate = labsPublicationDate,
    unityPackages = unityPackages,
    udonProducts = udonProducts,
    urlList = null,
    avatarScalingDisabled = null,
    previewYoutubeId = previewYoutubeId
)

/**
 * The favorite friends and worlds, by favorite group, filtered by the search text.
 */
class FriendListPagerModel(
    private val favoriteService: FavoriteService,
    private val friendsApi: FriendsApi,
    private val worldsApi: WorldsApi,
) : ScreenModel {
    // Shared by both tabs: it filters friend display names and world names case-insensitively, and
    // the empty string matches everything.
    private val _searchText = MutableStateFlow("")
    val searchText: StateFlow<String> = _searchText.asStateFlow()

    // Tab 0 is the default and is used by refreshCurrentTabCacheData when no index is passed.
    private val _selectedTabIndex = MutableStateFlow(0)
    val selectedTabIndex: StateFlow<Int> = _selectedTabIndex.asStateFlow()

    // Favorite friends by group; favorited worlds, each naming its group
    private val friendsByGroup = MutableStateFlow<Map<FavoriteGroupData, List<FriendData>>>(emptyMap())
    private val favoritedWorlds = MutableStateFlow<List<FavoritedWorld>>(emptyList())

    // This comes from the loaded friends, not the service, so it stays empty until loadFriends has
    // succeeded once.
    val friendFavoriteGroupsFlow: StateFlow<List<FavoriteGroupData>> = friendsByGroup.map { it.keys.toList() }.toState(emptyList())
    val worldFavoriteGroupsFlow: StateFlow<List<FavoriteGroupData>> =
        favoriteService.favoritesByGroupFlow(FavoriteType.World).map { it.keys.toList() }.toState(emptyList())

    // A null selectedGroup means no group filter.
    private val _friendGroupOptions = MutableStateFlow(FriendGroupOptions())
    val friendGroupOptions: StateFlow<FriendGroupOptions> = _friendGroupOptions.asStateFlow()

    private val _worldGroupOptions = MutableStateFlow(FriendGroupOptions())
    val worldGroupOptions: StateFlow<FriendGroupOptions> = _worldGroupOptions.asStateFlow()

    // With no group selected, all groups are merged and duplicates by id are dropped, so a friend
    // in two groups shows once. A selected group missing from the map yields an empty list.
    val friendList: StateFlow<List<FriendData>> =
        combine(friendsByGroup, friendGroupOptions, searchText) { byGroup, options, text ->
            val friends = options.selectedGroup?.let { byGroup[it].orEmpty() } ?: byGroup.values.flatten().distinctBy { it.id }
            friends.filter { it.displayName.contains(text, ignoreCase = true) }
        }.toState(emptyList())

    // Worlds are matched to the selected group by group name.
    val worldList: StateFlow<List<WorldData>> =
        combine(favoritedWorlds, worldGroupOptions, searchText) { worlds, options, text ->
            worlds.filter {
                (options.selectedGroup == null || it.favoriteGroup == options.selectedGroup.name) &&
                    it.name.contains(text, ignoreCase = true)
            }.map {
                // Only the id, name, author and image fields are carried over; every other
                // WorldData field keeps its default.
                WorldData(
                    id = it.id, name = it.name, authorId = it.authorId, authorName = it.authorName,
                    imageUrl = it.imageUrl, thumbnailImageUrl = it.thumbnailImageUrl,
                )
            }
        }.toState(emptyList())

    // The counts follow the filtered lists, so they change with the search text and the group
    // selection.
    val friendTotal: StateFlow<Int> = friendList.map { it.size }.toState(0)
    val worldTotal: StateFlow<Int> = worldList.map { it.size }.toState(0)

    // Starts true, so the page shows refreshing before the first load. It only turns false when a
    // load finishes and no other load is running.
    private val _isRefreshing = MutableStateFlow(true)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    // Loads still running; the page starts two at once
    private var runningLoads = 0

    /**
     * Reloads tab [tabIndex]: USER the favorite friends, WORLD the favorite worlds.
     */
    fun refreshCurrentTabCacheData(tabIndex: Int = selectedTabIndex.value) {
        // The counter is incremented before launching, so a second call made before the first
        // finishes is counted.
        runningLoads++
        _isRefreshing.value = true
        screenModelScope.launch {
            (if (tabIndex == SearchTabType.USER.index) loadFriends() else loadWorlds()).onFailure {
                // Failures other than cancellation are shown as an error toast. The list keeps its
                // old value, because the assignment inside mapCatching did not run.
                if (it !is CancellationException) SharedFlowCentre.toastError(it)
            }
            // Example: after two calls, the first load to finish takes the counter from 2 to 1 and
            // keeps isRefreshing true. The second takes it to 0 and sets isRefreshing false.
            _isRefreshing.value = --runningLoads > 0
        }
    }

    private suspend fun loadFriends() = favoriteService.loadFavoriteByGroup(FavoriteType.Friend).mapCatching {
        // Keyed by id; if an id appears in both lists, the offline entry wins, because associateBy
        // keeps the last one.
        val friends = (friendsApi.fetchFriends(offline = false) + friendsApi.fetchFriends(offline = true)).associateBy { it.id }
        // Each favorite's favoriteId is looked up as a friend id, and favorites with no matching
        // friend are dropped. An exception here becomes a failed Result.
        friendsByGroup.value = favoriteService.favoritesByGroupFlow(FavoriteType.Friend).value
            .mapValues { (_, favorites) -> favorites.mapNotNull { friends[it.favoriteId] } }
    }

    // This runs only if the world group load succeeded, and the fetched list replaces
    // favoritedWorlds whole.
    private suspend fun loadWorlds() = favoriteService.loadFavoriteByGroup(FavoriteType.World).mapCatching {
        favoritedWorlds.value = worldsApi.fetchFavoritedWorlds()
    }

    // Eager sharing keeps the derived values current even when nothing is collecting them.
    private fun <T> Flow<T>.toState(initial: T) = stateIn(screenModelScope, SharingStarted.Eagerly, initial)

    fun setSearchText(text: String) {
        _searchText.value = text
    }

    fun setSelectedTabIndex(index: Int) {
        _selectedTabIndex.value = index
    }

    // The new options re-run the friendList combination; an equal value emits nothing.
    fun updateFriendGroupOptions(options: FriendGroupOptions) {
        _friendGroupOptions.value = options
    }

    fun updateWorldGroupOptions(options: FriendGroupOptions) {
        _worldGroupOptions.value = options
    }
}
