/*
 * Keeps one list of strings per favorite type in Settings, stored as JSON under a fixed key for
 * each type. save wraps the list in LocalGroups and overwrites that key, and load reverses this.
 */
package io.github.dorrario.vrcm.storage

import com.russhwolf.settings.Settings
import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Local-only favorite groups, stored per favorite type in [Settings] as JSON.
 */
class FavoriteLocalDao(private val settings: Settings) {

    /**
     * The when has no else branch, so it must cover every FavoriteType; a new type won't compile
     * until it gets its own key.
     */
    private fun keyOf(type: FavoriteType): String = when (type) {
        FavoriteType.World -> "vrcm.favorite.local.world"
        FavoriteType.Friend -> "vrcm.favorite.local.friend"
        FavoriteType.Avatar -> "vrcm.favorite.local.avatar"
    }

    fun load(type: FavoriteType): List<String> {
        val key = keyOf(type)
        val raw = settings.getStringOrNull(key) ?: return emptyList()
        // Stored data that can't be decoded yields an empty list instead of an exception, and the
        // next save replaces it.
        return runCatching { Json.decodeFromString<LocalGroups>(raw).groups }.getOrElse { emptyList() }
    }

    fun save(type: FavoriteType, groups: List<String>) {
        val key = keyOf(type)
        val str = Json.encodeToString(LocalGroups(groups))
        settings.putString(key, str)
    }

    @Serializable
    data class LocalGroups(val groups: List<String> = emptyList())
}
