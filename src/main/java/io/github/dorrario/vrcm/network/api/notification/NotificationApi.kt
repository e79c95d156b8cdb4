package io.github.dorrario.vrcm.network.api.notification

import io.github.dorrario.vrcm.network.api.notification.data.NotificationData
import io.github.dorrario.vrcm.network.supports.VRCApiException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.statement.bodyAsText

class NotificationApi(private val client: HttpClient) {
    suspend fun fetchNotifications(): List<NotificationData> {
        val response = client.get("auth/user/notifications")
        if (response.status.value != 200) {
            throw VRCApiException(response.status.description, response.status.value, response.bodyAsText())
        }
        return response.body()
    }

    suspend fun acceptFriendRequest(notificationId: String) {
        val response = client.put("auth/user/notifications/$notificationId/accept")
        if (response.status.value != 200) {
            throw VRCApiException(response.status.description, response.status.value, response.bodyAsText())
        }
    }
}
