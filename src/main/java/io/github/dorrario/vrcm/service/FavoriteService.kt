package io.github.dorrario.vrcm.service

import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.network.api.favorite.FavoriteApi
import io.github.dorrario.vrcm.network.api.favorite.data.AddFavoriteRequest
import io.github.dorrario.vrcm.network.api.favorite.data.FavoriteData
import io.github.dorrario.vrcm.network.api.favorite.data.FavoriteGroupData
import io.github.dorrario.vrcm.network.api.favorite.data.FavoriteGroupLimits
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The signed-in user's favorite groups and what each holds, per favorite type.
 */
class FavoriteService(private val favoriteApi: FavoriteApi) {

    private var limits: FavoriteGroupLimits? = null

    // Loads and changes take turns, so a load that started first cannot overwrite a later change.
    private val mutex = Mutex()

    private val favoritesByGroup = FavoriteType.entries.associateWith {
        MutableStateFlow<Map<FavoriteGroupData, List<FavoriteData>>>(emptyMap())
    }

    fun favoritesByGroupFlow(type: FavoriteType): StateFlow<Map<FavoriteGroupData, List<FavoriteData>>> =
        favoritesByGroup.getValue(type).asStateFlow()

    /**
     * The most favorites one group of [type] may hold; 0 until the limits are loaded.
     */
    fun getMaxFavoritesPerGroup(type: FavoriteType): Int = limits?.let {
        when (type) {
            FavoriteType.World -> it.world
            FavoriteType.Friend -> it.friend
            FavoriteType.Avatar -> it.avatar
        }
    } ?: 0

    /**
     * Loads the groups of [type] and their favorites; a favorite belongs to the group its first
     * tag names.
     */
    suspend fun loadFavoriteByGroup(type: FavoriteType): Result<Unit> = mutex.withLock { runCatching {
        if (limits == null) limits = favoriteApi.fetchFavoriteLimits()
        val groups = favoriteApi.fetchFavoriteGroups(type)
        val favorites = favoriteApi.fetchFavorites(type)
        favoritesByGroup.getValue(type).value =
            groups.associateWith { group -> favorites.filter { it.tags.firstOrNull() == group.name } }
    } }

    suspend fun addFavorite(type: FavoriteType, targetId: String, groupName: String): Result<FavoriteData> =
        mutex.withLock { runCatching {
            favoriteApi.addFavorite(AddFavoriteRequest(type.value, targetId, listOf(groupName)))
        }.onSuccess { added ->
            favoritesByGroup.getValue(type).update { map ->
                map.mapValues { (group, list) -> if (group.name == groupName) list + added else list }
            }
        } }

    suspend fun removeFavorite(type: FavoriteType, targetId: String): Result<Unit> = mutex.withLock { runCatching {
        val favorite = findFavorite(type, targetId) ?: error("Not in favorites: $targetId")
        favoriteApi.removeFavorite(favorite.id)
        favoritesByGroup.getValue(type).update { map -> map.mapValues { (_, list) -> list - favorite } }
    } }

    /**
     * The favorite of [targetId], a user or world id, if it is in one of the loaded groups.
     */
    fun findFavorite(type: FavoriteType, targetId: String): FavoriteData? =
        favoritesByGroup.getValue(type).value.values.flatten().find { it.favoriteId == targetId }
}
