/*
 * Wraps the user endpoints of a remote HTTP API in suspend functions that share one injected Ktor
 * HttpClient. The paths here are relative, and bodies are typed objects, so the client must supply
 * the base URL and the JSON conversion. Each method sends one request and checks the status. On
 * 200 it returns the decoded body, or the raw response. On any other status it throws
 * VRCApiException with the status description, the code and the raw body text. No state is kept
 * between calls except the client.
 */
package io.github.dorrario.vrcm.network.api.users

import io.github.dorrario.vrcm.network.api.users.data.SearchUserData
import io.github.dorrario.vrcm.network.api.users.data.UserData
import io.github.dorrario.vrcm.network.supports.VRCApiException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

import network.api.users.data.CurrentUpdateUserData
import network.api.users.data.UpdateUserInfoData

class UsersApi(private val client: HttpClient) {
    suspend fun fetchUser(userId:String): UserData {
        val result = client.get("users/$userId") {
        }
        // Only exactly 200 counts as success; any other code, including other 2xx codes such as
        // 204, throws.
        if (result.status.value == 200) {
            return result.body<UserData>()
        } else {
            throw VRCApiException(result.status.description, result.status.value, result.bodyAsText())
        }
    }


    /**
     * Returns the undecoded response so the caller can read headers or decode the body itself; a
     * non-200 status still throws.
     */
    suspend fun fetchUserResponse(userId:String): HttpResponse {
        val result = client.get("users/$userId") {
        }
        if (result.status.value == 200) {
            return result
        } else {
            throw VRCApiException(result.status.description, result.status.value, result.bodyAsText())
        }
    }

    suspend fun searchUser(
        search: String,
        sort: String = "relevance",
        n: Int = 20,
        offset: Int = 0,
    ): List<SearchUserData> {
        // Parameters are sent as given. For example, searchUser("abc") requests
        // users?sort=relevance&n=20&offset=0&search=abc, so paging means raising offset by n.
        val result: HttpResponse = client.get("users") {
            parameter("sort", sort)
            parameter("n", n)
            parameter("offset", offset)
            parameter("search", search)
        }
        if (result.status.value == 200) {
            // Decodes a JSON array; an empty array gives an empty list, not an error.
            return result.body<List<SearchUserData>>()
        } else {
            throw VRCApiException(result.status.description, result.status.value, result.bodyAsText())
        }
    }

    suspend fun updateUserInfo(
        userId: String,
        updateUserInfoData: UpdateUserInfoData
    ): CurrentUpdateUserData {
        val response = client.put("users/$userId") {
            setBody(updateUserInfoData)
            // The Json content type tells the client's serializer to encode updateUserInfoData as
            // JSON.
            contentType(ContentType.Application.Json)
        }
        if (response.status.value == 200) {
            return response.body<CurrentUpdateUserData>()
        } else {
            throw VRCApiException(response.status.description, response.status.value, response.bodyAsText())
        }
    }

    suspend fun addTags(userId: String, tags: List<String>): CurrentUpdateUserData {
        val response = client.post("users/$userId/addTags") {
            // Sends the list as {"tags": [...]}; removeTags sends the same shape to its own
            // endpoint.
            setBody(mapOf("tags" to tags))
            contentType(ContentType.Application.Json)
        }
        if (response.status.value == 200) {
            return response.body<CurrentUpdateUserData>()
        } else {
            throw VRCApiException(response.status.description, response.status.value, response.bodyAsText())
        }
    }

    suspend fun removeTags(userId: String, tags: List<String>): CurrentUpdateUserData {
        val response = client.post("users/$userId/removeTags") {
            setBody(mapOf("tags" to tags))
            contentType(ContentType.Application.Json)
        }
        if (response.status.value == 200) {
            return response.body<CurrentUpdateUserData>()
        } else {
            throw VRCApiException(response.status.description, response.status.value, response.bodyAsText())
        }
    }
}
