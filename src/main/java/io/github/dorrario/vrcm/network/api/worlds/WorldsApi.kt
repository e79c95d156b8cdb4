package io.github.dorrario.vrcm.network.api.worlds

import io.github.dorrario.vrcm.network.api.worlds.data.FavoritedWorld
import io.github.dorrario.vrcm.network.api.worlds.data.WorldData
import io.github.dorrario.vrcm.network.supports.VRCApiException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText

class WorldsApi(private val client: HttpClient) {
    suspend fun fetchWorld(worldId: String): WorldData {
        val response = client.get("worlds/$worldId")
        if (response.status.value != 200) {
            throw VRCApiException(response.status.description, response.status.value, response.bodyAsText())
        }
        return response.body()
    }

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
        if (response.status.value != 200) {
            throw VRCApiException(response.status.description, response.status.value, response.bodyAsText())
        }
        return response.body()
    }

    suspend fun fetchFavoritedWorlds(n: Int = 100, offset: Int = 0): List<FavoritedWorld> {
        val response = client.get("worlds/favorites") {
            parameter("n", n)
            parameter("offset", offset)
        }
        if (response.status.value != 200) {
            throw VRCApiException(response.status.description, response.status.value, response.bodyAsText())
        }
        return response.body()
    }
}
