package io.github.dorrario.vrcm.presentation.screens.home.pager

import cafe.adriel.voyager.core.model.ScreenModel
import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.network.api.favorite.data.FavoriteGroupData
import io.github.dorrario.vrcm.network.api.friends.FriendsApi
import io.github.dorrario.vrcm.network.api.friends.date.FriendData
import io.github.dorrario.vrcm.network.api.worlds.WorldsApi
import io.github.dorrario.vrcm.network.api.worlds.data.FavoritedWorld
import io.github.dorrario.vrcm.network.api.worlds.data.WorldData
import io.github.dorrario.vrcm.service.FavoriteService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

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
    private val _searchText = MutableStateFlow("")
    val searchText: StateFlow<String> = _searchText.asStateFlow()

    private val _selectedTabIndex = MutableStateFlow(0)
    val selectedTabIndex: StateFlow<Int> = _selectedTabIndex.asStateFlow()

    val friendFavoriteGroupsFlow: StateFlow<List<FavoriteGroupData>> = MutableStateFlow(emptyList())
    val worldFavoriteGroupsFlow: StateFlow<List<FavoriteGroupData>> = MutableStateFlow(emptyList())

    private val _friendGroupOptions = MutableStateFlow(FriendGroupOptions())
    val friendGroupOptions: StateFlow<FriendGroupOptions> = _friendGroupOptions.asStateFlow()

    private val _worldGroupOptions = MutableStateFlow(FriendGroupOptions())
    val worldGroupOptions: StateFlow<FriendGroupOptions> = _worldGroupOptions.asStateFlow()

    val friendTotal: StateFlow<Int> = MutableStateFlow(0)
    val worldTotal: StateFlow<Int> = MutableStateFlow(0)

    val friendList: StateFlow<List<FriendData>> = MutableStateFlow(emptyList())
    val worldList: StateFlow<List<WorldData>> = MutableStateFlow(emptyList())

    private val _isRefreshing = MutableStateFlow(true)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    fun refreshCurrentTabCacheData(tabIndex: Int = selectedTabIndex.value) {
        // issue 9
    }

    fun setSearchText(text: String) {
        _searchText.value = text
    }

    fun setSelectedTabIndex(index: Int) {
        _selectedTabIndex.value = index
    }

    fun updateFriendGroupOptions(options: FriendGroupOptions) {
        _friendGroupOptions.value = options
    }

    fun updateWorldGroupOptions(options: FriendGroupOptions) {
        _worldGroupOptions.value = options
    }
}
