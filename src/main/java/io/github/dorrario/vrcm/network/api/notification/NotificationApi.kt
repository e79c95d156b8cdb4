/*
 * Reads the signed-in user's notifications and accepts a friend request by notification id. Both
 * pass the response through checkSuccess; the accept call gives it an empty lambda.
 */
package io.github.dorrario.vrcm.network.api.notification

import io.github.dorrario.vrcm.network.api.notification.data.NotificationData
import io.github.dorrario.vrcm.network.extensions.checkSuccess
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.put

class NotificationApi(private val client: HttpClient) {
    suspend fun fetchNotifications(): List<NotificationData> {
        val response = client.get("auth/user/notifications")
        return response.checkSuccess()
    }

    suspend fun acceptFriendRequest(notificationId: String) {
        val response = client.put("auth/user/notifications/$notificationId/accept")
        response.checkSuccess { }
    }
}
