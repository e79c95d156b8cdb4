/*
 * Wraps a Ktor HttpClient to drive an authentication flow: reading the current user, logging in
 * with credentials, submitting a two-factor code and checking whether the session is
 * authenticated. Both currentUser and login go through userRes, which issues GET auth/user.
 * Failures show up as VRCApiException, as a Result failure, or as an Unauthorized state, depending
 * on the method.
 */
package io.github.dorrario.vrcm.network.api.auth

import io.github.dorrario.vrcm.network.api.attributes.AuthState
import io.github.dorrario.vrcm.network.api.attributes.AuthType
import io.github.dorrario.vrcm.network.api.auth.data.AuthData
import io.github.dorrario.vrcm.network.api.auth.data.CurrentUserData
import io.github.dorrario.vrcm.network.extensions.urlEncode
import io.github.dorrario.vrcm.network.supports.VRCApiException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.basicAuth
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.TextContent
import io.ktor.http.path

internal class AuthApi(private val client: HttpClient) {

    /**
     * No credentials are passed, so this depends on the session the client already holds; any
     * status other than 200 throws with the status and the body text.
     */
    suspend fun currentUser() = userRes().run {
        if (status.value != 200) {
            throw VRCApiException(status.description, status.value, bodyAsText())
        }
        body<CurrentUserData>()
    }

    suspend fun userRes(username: String? = null, password: String? = null): HttpResponse =
        client.prepareGet {
            url { path("auth", "user") }
            // Basic auth is added only when both values are non-null; passing just one sends the
            // request without credentials.
            if (username != null && password != null){
                basicAuth(username.urlEncode(), password.urlEncode())
            }
        }.execute()

    suspend fun login(username: String, password: String): AuthState {
        val userRes = userRes(username, password)

        // 1. 成功状态码
        if (userRes.status == HttpStatusCode.OK) {
            // 2. 处理需要二次认证的情况
            val requiresTwoFactorAuth = userRes.body<AuthData>().requiresTwoFactorAuth

            // Null means no second factor is needed. The checks run in order Email, TTFA, TFA, so
            // a value matching several yields the first match. Anything else throws
            // IllegalStateException through error.
            return when {
                requiresTwoFactorAuth == null -> AuthState.Authed
                // 3. 解析二次认证类型
                requiresTwoFactorAuth.contains(AuthType.Email.typeName) -> AuthState.NeedEmailCode
                requiresTwoFactorAuth.contains(AuthType.TTFA.typeName) -> AuthState.NeedTTFA
                requiresTwoFactorAuth.contains(AuthType.TFA.typeName) -> AuthState.NeedTFA
                // 4. 未知类型异常
                else -> error("Unknown auth type: $requiresTwoFactorAuth")
            }
        }

        // Any status other than OK is returned as Unauthorized with the raw body text rather than
        // thrown.
        return AuthState.Unauthorized(userRes.bodyAsText())
    }

    suspend fun verify(code: String, authType: AuthType): Result<Unit> {
        val res = client.preparePost {
            val verifyPath = authType.typeName.lowercase()
            url("auth/twofactorauth/$verifyPath/verify")
            // escape the code so it cannot break out of the JSON string
            val escapedCode = code.replace("\\", "\\\\").replace("\"", "\\\"")
            setBody(TextContent("{\"code\":\"$escapedCode\"}", ContentType.Application.Json))
        }.execute()

        // execute runs before this block, so only the status check and the body read are captured
        // in the Result.
        return kotlin.runCatching {
            if (res.status.value == 200) {
                res.body<Unit>()
            } else {
                throw VRCApiException(res.status.description, res.status.value, res.bodyAsText())
            }
        }
    }

    suspend fun isAuthed(): Boolean {
        val response = client.prepareGet {
            url("auth")
            url { path("auth") }
        }.execute()
        if (response.status != HttpStatusCode.OK) {
            return false
        }

        val data = response.body<AuthData>()

        // A missing ok field counts as not authenticated, because only an exact true passes.
        return data.ok == true
    }

}
