package io.github.dorrario.vrcm.network.api.invite

import io.github.dorrario.vrcm.network.extensions.checkSuccess
import io.ktor.client.HttpClient
import io.ktor.client.request.post

class InviteApi(private val client: HttpClient) {
    /**
     * Sends an invite to the signed-in user for the given "worldId:instanceId" location.
     */
    suspend fun inviteMyself(location: String) {
        val response = client.post("invite/myself/to/$location")
        response.checkSuccess { }
    }
}
