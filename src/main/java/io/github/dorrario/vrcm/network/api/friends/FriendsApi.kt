package io.github.dorrario.vrcm.network.api.friends

import io.github.dorrario.vrcm.network.api.friends.data.FriendStatusData
import io.github.dorrario.vrcm.network.api.friends.date.FriendData
import io.github.dorrario.vrcm.network.supports.VRCApiException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

class FriendsApi(private val client: HttpClient) {
    suspend fun fetchFriends(offline: Boolean, n: Int = 100, offset: Int = 0): List<FriendData> {
        val response = client.get("auth/user/friends") {
            parameter("offline", offline)
            parameter("n", n)
            parameter("offset", offset)
        }
        return response.checked().body()
    }

    suspend fun friendStatus(userId: String): FriendStatusData =
        client.get("user/$userId/friendStatus").checked().body()

    suspend fun sendFriendRequest(userId: String) {
        client.post("user/$userId/friendRequest").checked()
    }

    suspend fun cancelFriendRequest(userId: String) {
        client.delete("user/$userId/friendRequest").checked()
    }

    suspend fun unfriend(userId: String) {
        client.delete("auth/user/friends/$userId").checked()
    }

    private suspend fun HttpResponse.checked(): HttpResponse {
        if (status.value != 200) {
            throw VRCApiException(status.description, status.value, bodyAsText())
        }
        return this
    }
}
