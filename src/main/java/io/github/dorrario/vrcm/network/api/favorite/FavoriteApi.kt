/*
 * Calls the favorites endpoints: groups of one type, the user's favorite limits, a page of
 * favorites, adding through a JSON body, and removing by id. Each response goes through
 * checkSuccess. The calls that return a value take it as their declared type, and removal passes
 * an empty lambda instead.
 */
package io.github.dorrario.vrcm.network.api.favorite

import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.network.api.favorite.data.AddFavoriteRequest
import io.github.dorrario.vrcm.network.api.favorite.data.FavoriteData
import io.github.dorrario.vrcm.network.api.favorite.data.FavoriteGroupData
import io.github.dorrario.vrcm.network.api.favorite.data.FavoriteGroupLimits
import io.github.dorrario.vrcm.network.extensions.checkSuccess
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class FavoriteApi(private val client: HttpClient) {
    suspend fun fetchFavoriteGroups(type: FavoriteType): List<FavoriteGroupData> =
        client.get("favorite/groups") {
            parameter("type", type.value)
            // Groups are requested at most 100 per call with no offset.
            parameter("n", 100)
        }.checkSuccess()

    suspend fun fetchFavoriteLimits(): FavoriteGroupLimits =
        client.get("auth/user/favoritelimits").checkSuccess()

    /**
     * With n at 100, offsets 0, 100 and 200 read the first three pages.
     */
    suspend fun fetchFavorites(type: FavoriteType, n: Int = 100, offset: Int = 0): List<FavoriteData> =
        client.get("favorites") {
            parameter("type", type.value)
            parameter("n", n)
            parameter("offset", offset)
        }.checkSuccess()

    /**
     * The request object is sent as a JSON body, and the reply is read as the created favorite.
     */
    suspend fun addFavorite(request: AddFavoriteRequest): FavoriteData =
        client.post("favorites") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.checkSuccess()

    suspend fun removeFavorite(favoriteId: String) {
        client.delete("favorites/$favoriteId").checkSuccess { }
    }
}
