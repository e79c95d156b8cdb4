/*
 * Reads worlds: one by id, a page of search results, and a page of the user's favorited worlds.
 * Every response goes through checkSuccess and is read as the declared type. Unless told
 * otherwise, searchWorld sorts by popularity, descending, with 20 results per page.
 */
package io.github.dorrario.vrcm.network.api.worlds

import io.github.dorrario.vrcm.network.api.worlds.data.FavoritedWorld
import io.github.dorrario.vrcm.network.api.worlds.data.WorldData
import io.github.dorrario.vrcm.network.extensions.checkSuccess
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class WorldsApi(private val client: HttpClient) {
    suspend fun fetchWorld(worldId: String): WorldData {
        val response = client.get("worlds/$worldId")
        return response.checkSuccess()
    }

    /**
     * With n at 20, offsets 0, 20 and 40 ask for the first three pages of results.
     */
    suspend fun searchWorld(
        search: String,
        featured: Boolean? = null,
        sort: String = "popularity",
        order: String = "descending",
        n: Int = 20,
        offset: Int = 0,
    ): List<WorldData> {
        val response = client.get("worlds") {
            parameter("search", search)
            // Left out when null, so the server does not filter on it.
            featured?.let { parameter("featured", it) }
            parameter("sort", sort)
            parameter("order", order)
            parameter("n", n)
            parameter("offset", offset)
        }
        return response.checkSuccess()
    }

    /**
     * Sends no sort or filter, only the page size and offset.
     */
    suspend fun fetchFavoritedWorlds(n: Int = 100, offset: Int = 0): List<FavoritedWorld> {
        val response = client.get("worlds/favorites") {
            parameter("n", n)
            parameter("offset", offset)
        }
        return response.checkSuccess()
    }
}
