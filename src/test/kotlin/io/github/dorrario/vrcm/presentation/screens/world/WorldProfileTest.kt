/*
 * Tests the world profile screen and the instance and favorite APIs beneath it, running the app
 * under Robolectric against the server that StubServerRule sets up. The UI test walks one world
 * through a fixed sequence: create an instance, move its favorite to another group, remove it,
 * then add it back. After each step it queries the APIs held in Koin to check the server state, so
 * every step depends on the ones before it. The second test skips the UI and calls the APIs and
 * doChangeFavoriteGroup directly. It checks how access types map to instance fields, and that a
 * failed move leaves the favorite in its old group.
 */
package io.github.dorrario.vrcm.presentation.screens.world

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import io.github.dorrario.vrcm.MainActivity
import io.github.dorrario.vrcm.StubServerRule
import io.github.dorrario.vrcm.network.api.attributes.AccessType
import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.network.api.attributes.RegionType
import io.github.dorrario.vrcm.network.api.favorite.FavoriteApi
import io.github.dorrario.vrcm.network.api.favorite.data.AddFavoriteRequest
import io.github.dorrario.vrcm.network.api.instances.InstancesApi
import io.github.dorrario.vrcm.network.api.notification.NotificationApi
import io.github.dorrario.vrcm.network.api.worlds.WorldsApi
import io.github.dorrario.vrcm.openFromSearch
import io.github.dorrario.vrcm.network.api.attributes.AuthState
import io.github.dorrario.vrcm.service.AuthService
import io.github.dorrario.vrcm.service.FavoriteService
import io.github.dorrario.vrcm.presentation.screens.world.components.doChangeFavoriteGroup
import io.github.dorrario.vrcm.presentation.settings.locale.LocaleStringsEn
import io.github.dorrario.vrcm.signIn
import io.github.dorrario.vrcm.waitForText
import io.github.dorrario.vrcm.waitForToast
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
class WorldProfileTest {
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServerRule()).around(composeRule)

    /**
     * A getter rather than a stored value, so the Koin context is looked up when used and not when
     * the test instance is built.
     */
    private val koin get() = GlobalContext.get()

    /** The group wrld_a is in on the stand-in, or null. */
    private fun groupOfWorldA() = runBlocking {
        // Reads the first tag of the favorite as its group. If no favorite has the id wrld_a, the
        // safe calls give null.
        koin.get<FavoriteApi>().fetchFavorites(FavoriteType.World).find { it.favoriteId == "wrld_a" }?.tags?.first()
    }

    /** Signs in and opens the world profile of wrld_a from the search page. */
    private fun AndroidComposeTestRule<*, *>.openWorldA() {
        signIn()
        openFromSearch("Worlds", "Sunny Garden")
        // Waits for a text that the loaded profile shows before any step runs.
        waitForText("2/32")
    }

    private fun AndroidComposeTestRule<*, *>.click(text: String) = onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun worldProfileCreatesInstanceAndFavorites() = with(composeRule) {
        openWorldA()
        // Every field the profile shows for this world must be present.
        listOf("Sunny Garden", "Author: Stargazer Oscar", "120000", "5400", "Flowers and a pond.", "garden", "#12345  public")
            .forEach { onNodeWithText(it).assertExists() }

        click("Create instance")
        // Picks the InvitePlus access type and the EU region in the creation sheet.
        listOf("InvitePlus", "EU").forEach { onNodeWithText(it).performClick() }
        // onNode requires exactly one match, so the sheet must hold a single toggleable node.
        onNode(isToggleable()).performClick()
        onNodeWithText("Confirm").performClick()
        waitForToast("Instance created and invite sent")
        // The new instance shows up with no users in it.
        waitForText("0/32")
        // Turns the first element of each instance entry into text and strips its quotes to get
        // the location. single then requires exactly one location showing that InvitePlus became
        // private with canRequestInvite, in region eu.
        val created = runBlocking { koin.get<WorldsApi>().fetchWorld("wrld_a") }.instances
            .map { it[0].toString().trim('"') }.single { it.endsWith("~private(usr_alice)~canRequestInvite~region(eu)") }
        // The toggle clicked above must come through as queueEnabled on the created instance.
        assertTrue(runBlocking { koin.get<InstancesApi>().instanceByLocation(created) }.queueEnabled)
        // Creating the instance must also leave an invite notification sent by the signed-in user.
        assertTrue(runBlocking { koin.get<NotificationApi>().fetchNotifications() }
            .any { it.type == "invite" && it.senderUserId == "usr_alice" })

        click("Favorite world")
        // Waits for the group picker to load.
        waitForText("2/100")
        // Picking another group moves the favorite, which must then sit in worlds2.
        onNodeWithText("Later").performClick()
        waitForToast("Favorite moved")
        assertEquals("worlds2", groupOfWorldA())

        click("Favorite world")
        waitForText("Remove")
        // The world is now a favorite, so the sheet offers Remove.
        onNodeWithText("Remove").performClick()
        waitForToast("Removed from favorites")
        assertEquals(null, groupOfWorldA())

        click("Favorite world")
        waitForText("Favorite Worlds")
        // With no favorite left, choosing this group adds the world anew into worlds1.
        onNodeWithText("Favorite Worlds").performClick()
        waitForText("World added to favorites")
        assertEquals("worlds1", groupOfWorldA())
    }

    @Test
    fun accessTypesMapAndFailedMoveKeepsGroup() = runBlocking {
        // Signs in through AuthService directly, since this test uses no UI.
        assertEquals(AuthState.Authed, koin.get<AuthService>().login("alice", "alice-pass"))
        val api = koin.get<InstancesApi>()
        // GroupPlus takes a groupId, and the instance reports type group with that group as owner.
        val group = api.createInstance("wrld_b", AccessType.GroupPlus, RegionType.Jp, "usr_alice", groupId = "grp_test")
        assertEquals(listOf("group", "grp_test", "jp"), listOf(group.type, group.ownerId, group.region))
        val public = api.createInstance("wrld_b", AccessType.Public, RegionType.Us, "usr_alice")
        // A public instance has no owner.
        assertEquals(listOf("public", null), listOf(public.type, public.ownerId))
        // FriendPlus is reported as type hidden.
        assertEquals("hidden", api.createInstance("wrld_b", AccessType.FriendPlus, RegionType.Us, "usr_alice").type)

        // The stand-in's favorite gets a new id behind the app's back, so the move's removal fails.
        val favoriteService = koin.get<FavoriteService>()
        // Loads the favorites first, so the service holds the id the favorite had before the swap
        // below.
        favoriteService.loadFavoriteByGroup(FavoriteType.World)
        koin.get<FavoriteApi>().removeFavorite("fvrt_alice_w1")
        koin.get<FavoriteApi>().addFavorite(AddFavoriteRequest("world", "wrld_a", listOf("worlds1")))
        val moved = doChangeFavoriteGroup(favoriteService, "worlds2", "worlds1", LocaleStringsEn, "wrld_a", FavoriteType.World)
        assertTrue(moved.isFailure)
        // The re-added favorite must still be in worlds1, so the failed move must leave the
        // favorite's group unchanged.
        assertEquals("worlds1", groupOfWorldA())
    }
}
