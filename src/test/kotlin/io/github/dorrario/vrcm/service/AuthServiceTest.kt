/*
 * Checks that AuthService.reTryAuth signs in again and reruns a request once when the session has
 * been cleared. It also checks that the retry does not happen for other errors. The test logs in,
 * wipes the stored session, then counts how many times each block runs.
 */
package io.github.dorrario.vrcm.service

import io.github.dorrario.vrcm.StubServerRule
import io.github.dorrario.vrcm.network.api.attributes.AuthState
import io.github.dorrario.vrcm.network.api.users.UsersApi
import io.github.dorrario.vrcm.network.supports.VRCApiException
import io.github.dorrario.vrcm.storage.SettingsCookiesStorage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthServiceTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun reTryAuthSignsInAgainOnceOnlyWhenTheSessionIsGone() = runBlocking {
        val koin = KoinPlatform.getKoin()
        val authService = koin.get<AuthService>()
        val usersApi = koin.get<UsersApi>()
        assertEquals(AuthState.Authed, authService.login("alice", "alice-pass"))
        // Clears the session so the first request made afterwards finds no session.
        koin.get<SettingsCookiesStorage>().clearSession()

        var calls = 0
        val bob = authService.reTryAuth { calls++; runCatching { usersApi.fetchUser("usr_bob") } }
        assertEquals("Bob", bob.getOrThrow().displayName)
        // Two calls: the first request fails with no session, reTryAuth signs in again, and the
        // rerun succeeds.
        assertEquals(2, calls)

        calls = 0
        val missing = authService.reTryAuth { calls++; runCatching { usersApi.fetchUser("usr_nobody") } }
        assertEquals(404, (missing.exceptionOrNull() as VRCApiException).code)
        // A 404 for an unknown user does not trigger a retry, so the block runs once and its error
        // is returned unchanged.
        assertEquals(1, calls)
    }
}
