/*
 * Wraps two instance endpoints of an HTTP API over an injected Ktor client: looking up an instance
 * by its location and creating one. Both methods treat any status other than 200 as a failure and
 * throw VRCApiException with the status description, code and response text; otherwise they decode
 * the body as InstanceData. createInstance first reduces the caller's access type to a base value,
 * then derives the owner, group access and role fields from that value.
 */
package io.github.dorrario.vrcm.network.api.instances

import io.github.dorrario.vrcm.network.api.attributes.AccessType
import io.github.dorrario.vrcm.network.api.attributes.RegionType
import io.github.dorrario.vrcm.network.api.instances.data.CreateInstanceRequest
import io.github.dorrario.vrcm.network.api.instances.data.InstanceData
import io.github.dorrario.vrcm.network.supports.VRCApiException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.path

class InstancesApi(private val client: HttpClient) {
    suspend fun instanceByLocation(location: String): InstanceData {
        val response = client.request {
            url {
                // The location becomes the path segment after instances.
                path("instances", location)
            }
            method = HttpMethod.Get
        }
        if (response.status.value != 200) {
            throw VRCApiException(response.status.description, response.status.value, response.bodyAsText())
        }
        return response.body<InstanceData>()
    }

    suspend fun createInstance(
        worldId: String,
        accessType: AccessType,
        region: RegionType,
        userId:String? = null,
        queueEnabled: Boolean= false,
        groupId:String?=null,
        groupAccessType:String? = null,
        roleIds: List<String>? = null,
    ): InstanceData {
        // The API only knows the base access types; the variants are mapped onto them
        val accessTypeValue = when(accessType){
            AccessType.Public -> AccessType.Public
            AccessType.Friend -> AccessType.Friend
            AccessType.FriendPlus -> AccessType.FriendPlus
            // All three send the private value; InvitePlus is told apart only by the later invite
            // flag being set.
            AccessType.Private,AccessType.Invite,AccessType.InvitePlus -> AccessType.Private
            AccessType.Group,AccessType.GroupMembers,AccessType.GroupPlus,AccessType.GroupPublic -> AccessType.Group
        }.value
        val request = CreateInstanceRequest(
            worldId,
            accessTypeValue,
            region.name.lowercase(),
            if (queueEnabled) true else null,
            if(accessType == AccessType.InvitePlus) true else null,
            when{
                // Example: Group with groupId "g" sends "g"; Group without a groupId falls through
                // to userId, which may itself be null.
                accessTypeValue == AccessType.Group.value && groupId != null -> groupId
                accessTypeValue == AccessType.Public.value -> null
                else -> userId
            },
            if (accessTypeValue == AccessType.Group.value && groupId != null) {
                when(accessType){
                    AccessType.GroupMembers -> AccessType.GroupMembers.value
                    AccessType.GroupPlus -> AccessType.GroupPlus.value
                    AccessType.GroupPublic -> AccessType.GroupPublic.value
                    else -> groupAccessType ?: AccessType.GroupMembers.value
                }
            } else null,
            when {
                accessTypeValue != AccessType.Group.value -> null
                // Role ids are kept only for group instances.
                accessType == AccessType.GroupMembers -> roleIds
                // A plain Group whose access fell back to members above still sends no roles
                // unless groupAccessType was passed explicitly with a non-empty list.
                groupAccessType == AccessType.GroupMembers.value && !roleIds.isNullOrEmpty() -> roleIds
                else -> null
            },
        )
        val response = client.request {
            url("instances")
            contentType(ContentType.Application.Json)
            setBody(request)
            method = HttpMethod.Post
        }
        if (response.status.value != 200) {
            throw VRCApiException(response.status.description, response.status.value, response.bodyAsText())
        }
        return response.body<InstanceData>()
    }

}
