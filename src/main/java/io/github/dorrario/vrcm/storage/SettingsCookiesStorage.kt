package io.github.dorrario.vrcm.storage

import com.russhwolf.settings.Settings
import io.github.dorrario.vrcm.storage.data.CookiesData
import io.ktor.client.plugins.cookies.CookiesStorage
import io.ktor.http.Cookie
import io.ktor.http.Url
import io.ktor.util.date.getTimeMillis
import kotlinx.serialization.json.Json

/**
 * Keeps the API's two session cookies, auth and twoFactorAuth, in [Settings], so a signed-in
 * session survives a restart. Other cookies are not kept.
 */
class SettingsCookiesStorage(private val settings: Settings) : CookiesStorage {

    private var data: CookiesData = settings.getStringOrNull(KEY)
        ?.let { runCatching { Json.decodeFromString<CookiesData>(it) }.getOrNull() }
        ?: CookiesData("", "")

    override suspend fun get(requestUrl: Url): List<Cookie> = listOfNotNull(
        data.auth.takeIf { it.isNotEmpty() }?.let { Cookie(AUTH, it) },
        data.twoFactorAuth.takeIf { it.isNotEmpty() }?.let { Cookie(TWO_FACTOR_AUTH, it) },
    )

    override suspend fun addCookie(requestUrl: Url, cookie: Cookie) {
        // A cookie that has already expired, or lives for 0 seconds, deletes the stored one.
        val expired = cookie.maxAge == 0 || (cookie.expires?.let { it.timestamp <= getTimeMillis() } ?: false)
        val value = if (expired) "" else cookie.value
        data = when (cookie.name) {
            AUTH -> data.copy(auth = value)
            TWO_FACTOR_AUTH -> data.copy(twoFactorAuth = value)
            else -> return
        }
        settings.putString(KEY, Json.encodeToString(data))
    }

    /**
     * Drops the session; the second-factor cookie stays, as the server still honours it.
     */
    fun clearSession() {
        data = data.copy(auth = "")
        settings.putString(KEY, Json.encodeToString(data))
    }

    override fun close() {}

    private companion object {
        const val KEY = "vrcm.cookies"
        const val AUTH = "auth"
        const val TWO_FACTOR_AUTH = "twoFactorAuth"
    }
}
