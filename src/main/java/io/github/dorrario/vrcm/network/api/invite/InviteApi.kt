package io.github.dorrario.vrcm.network.api.invite

import io.github.dorrario.vrcm.network.supports.VRCApiException
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText

class InviteApi(private val client: HttpClient) {
    /**
     * Sends an invite to the signed-in user for the given "worldId:instanceId" location.
     */
    suspend fun inviteMyself(location: String) {
        val response = client.post("invite/myself/to/$location")
        if (response.status.value != 200) {
            throw VRCApiException(response.status.description, response.status.value, response.bodyAsText())
        }
    }
}
