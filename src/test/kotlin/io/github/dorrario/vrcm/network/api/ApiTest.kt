/*
 * Calls the API classes from Koin directly, with no screen, against the server StubServerRule
 * starts. It checks the sign-in outcome for each account, that errors become VRCApiException with
 * their status code, that session cookies reach Settings, and that user, group, tag and local
 * favorite calls round-trip.
 */
package io.github.dorrario.vrcm.network.api

import com.russhwolf.settings.Settings
import io.github.dorrario.vrcm.StubServerRule
import io.github.dorrario.vrcm.network.api.attributes.AuthState
import io.github.dorrario.vrcm.network.api.attributes.AuthType
import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.network.api.auth.AuthApi
import io.github.dorrario.vrcm.network.api.groups.GroupsApi
import io.github.dorrario.vrcm.network.api.users.UsersApi
import io.github.dorrario.vrcm.network.api.users.data.UserData
import io.github.dorrario.vrcm.network.supports.VRCApiException
import io.github.dorrario.vrcm.storage.FavoriteLocalDao
import io.github.dorrario.vrcm.storage.SettingsCookiesStorage
import io.ktor.client.call.body
import io.ktor.client.plugins.cookies.CookiesStorage
import io.ktor.http.Url
import kotlinx.coroutines.runBlocking
import network.api.users.data.CurrentUpdateUserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform.getKoin
import org.robolectric.RobolectricTestRunner

/** The API classes through networkModule's HttpClient against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    @get:Rule
    val server = StubServerRule()

    /**
     * Looked up on each use, so they come from the Koin in place while the test runs rather than
     * at construction.
     */
    private val auth get() = getKoin().get<AuthApi>()
    private val users get() = getKoin().get<UsersApi>()

    private fun assertApiError(code: Int, block: suspend () -> Unit) = runBlocking {
        val e = runCatching { block() }.exceptionOrNull()
        // Passes only for a VRCApiException with this code whose body text holds the quoted word
        // error; the message shows what was thrown, or null if nothing was.
        assertTrue("$e", e is VRCApiException && e.code == code && e.bodyText.contains("\"error\""))
    }

    @Test
    fun loginBranchesAndVerify() = runBlocking {
        assertEquals(AuthState.Authed, auth.login("alice", "alice-pass"))
        assertEquals(AuthState.Authed, auth.login("erin", "erin—pass，😀"))
        assertTrue(auth.login("alice", "wrong") is AuthState.Unauthorized)
        assertEquals(AuthState.NeedEmailCode, auth.login("carol", "carol-pass"))
        assertEquals(AuthState.NeedTTFA, auth.login("bob", "bob-pass"))
        // After bob's login asks for a second factor, isAuthed reports false.
        assertFalse(auth.isAuthed())

        val wrong = auth.verify("000000", AuthType.TTFA).exceptionOrNull()
        // A rejected code yields a 400 and leaves the session unverified; the accepted one then
        // signs bob in.
        assertTrue("$wrong", wrong is VRCApiException && wrong.code == 400)
        assertFalse(auth.isAuthed())
        assertTrue(auth.verify("123456", AuthType.TTFA).isSuccess)
        assertTrue(auth.isAuthed())
        assertEquals("usr_bob", auth.currentUser().id)

        // A new storage on the same Settings (as after a restart) has both session cookies.
        val url = Url(server.baseUrl)
        val saved = SettingsCookiesStorage(getKoin().get<Settings>()).get(url)
        assertEquals(getKoin().get<CookiesStorage>().get(url), saved)
        // The order follows get, which lists auth before twoFactorAuth.
        assertEquals(listOf("auth", "twoFactorAuth"), saved.map { it.name })
    }

    @Test
    fun non200BecomesVRCApiException() {
        // Before any login the call is refused with 401; once signed in, an unknown id gives 404.
        assertApiError(401) { users.fetchUser("usr_dave") }
        runBlocking { auth.login("alice", "alice-pass") }
        assertApiError(404) { users.fetchUser("usr_nobody") }
    }

    @Test
    fun callsWithoutScreen() = runBlocking {
        auth.login("alice", "alice-pass")
        val group = getKoin().get<GroupsApi>().fetchGroup("grp_test")
        assertEquals("Test Group" to 42, group.name to group.memberCount)
        assertEquals("Dave", users.fetchUserResponse("usr_dave").body<UserData>().displayName)

        // Refetches the current user on each call, so the assertions see the server's state after
        // each change.
        suspend fun tags() = auth.userRes().body<CurrentUpdateUserData>().tags
        assertTrue("show_x" in users.addTags("usr_alice", listOf("show_x")).tags)
        assertTrue("show_x" in tags())
        users.removeTags("usr_alice", listOf("show_x"))
        // After removing show_x the tags equal the starting list exactly, order included.
        assertEquals(listOf("language_eng", "system_trust_basic"), tags())

        getKoin().get<FavoriteLocalDao>().save(FavoriteType.World, listOf("Local A", "Local B"))
        // A second DAO on the same Settings reads what the Koin instance saved; a type never saved
        // reads as empty.
        val dao = FavoriteLocalDao(getKoin().get<Settings>())
        assertEquals(listOf("Local A", "Local B"), dao.load(FavoriteType.World))
        assertEquals(emptyList<String>(), dao.load(FavoriteType.Friend))
    }
}
