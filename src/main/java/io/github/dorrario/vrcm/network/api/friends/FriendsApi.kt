/*
 * Calls the friend endpoints: a paged friend list, the friend status with one user, sending or
 * cancelling a friend request, and unfriending. The calls with no result give checkSuccess an
 * empty lambda, and the rest take the declared return type.
 */
package io.github.dorrario.vrcm.network.api.friends

import io.github.dorrario.vrcm.network.api.friends.data.FriendStatusData
import io.github.dorrario.vrcm.network.api.friends.date.FriendData
import io.github.dorrario.vrcm.network.extensions.checkSuccess
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post

class FriendsApi(private val client: HttpClient) {
    suspend fun fetchFriends(offline: Boolean, n: Int = 100, offset: Int = 0): List<FriendData> {
        val response = client.get("auth/user/friends") {
            // The Boolean is sent as the query value true or false.
            parameter("offline", offline)
            parameter("n", n)
            // With n at 100, offsets 0 and 100 read the first two pages.
            parameter("offset", offset)
        }
        return response.checkSuccess()
    }

    suspend fun friendStatus(userId: String): FriendStatusData =
        client.get("user/$userId/friendStatus").checkSuccess()

    suspend fun sendFriendRequest(userId: String) {
        // A POST on the friendRequest path sends the request, and a DELETE on the same path
        // cancels it.
        client.post("user/$userId/friendRequest").checkSuccess { }
    }

    suspend fun cancelFriendRequest(userId: String) {
        client.delete("user/$userId/friendRequest").checkSuccess { }
    }

    suspend fun unfriend(userId: String) {
        client.delete("auth/user/friends/$userId").checkSuccess { }
    }
}
