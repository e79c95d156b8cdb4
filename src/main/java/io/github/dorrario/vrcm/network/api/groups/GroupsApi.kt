package io.github.dorrario.vrcm.network.api.groups

import io.github.dorrario.vrcm.network.api.groups.data.GroupData
import io.github.dorrario.vrcm.network.supports.VRCApiException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText

class GroupsApi(private val client: HttpClient) {
    
    /**
     * Fetch group
     * @groupId The groupId you're requesting.
     * @includeRoles If set, the roles for the group will be returned.
     */
    @Suppress("unused")
    suspend fun fetchGroup(
        groupId: String,
        includeRoles: Boolean = false,
        purpose: String = "other"
    ): GroupData {
        // The path is relative, so the client must carry the API base URL; includeRoles is always
        // sent, as true or false.
        val response = client.get("groups/$groupId?includeRoles=$includeRoles")
        // Anything other than 200 is reported with the response body as the error message
        if (response.status.value != 200) {
            throw VRCApiException(response.status.description, response.status.value, response.bodyAsText())
        }
        // Reached only on status 200; the body is decoded as GroupData.
        return response.body<GroupData>()
    }
}
