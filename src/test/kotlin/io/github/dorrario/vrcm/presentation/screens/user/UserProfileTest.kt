/*
 * Drives the user profile screen under Robolectric and checks two things: the profile menu offers
 * only the friendship action that fits the current relationship, and each action changes the
 * friendship state on the server. Each test signs in and opens a profile. It then calls pick,
 * which taps one menu item and waits for its toast. After that, status reads the friendship state
 * from the FriendsApi held in Koin, so the assertions check the backend rather than the screen.
 */
package io.github.dorrario.vrcm.presentation.screens.user

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.github.dorrario.vrcm.MainActivity
import io.github.dorrario.vrcm.StubServerRule
import io.github.dorrario.vrcm.network.api.friends.FriendsApi
import io.github.dorrario.vrcm.openFromSearch
import io.github.dorrario.vrcm.signIn
import io.github.dorrario.vrcm.waitForText
import io.github.dorrario.vrcm.waitForToast
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Signs in as alice and opens her profile from the top bar. */
internal fun ComposeTestRule.openOwnProfile() {
    // Waits for a text that only the own profile shows, so that callers act on a loaded profile.
    signIn()
    onNodeWithContentDescription("Current User Icon").performClick()
    waitForText("Main test user.")
}

/**
 * Opens the overflow menu and waits until the given item's text shows, so the caller names an item
 * it expects the menu to contain.
 */
internal fun ComposeTestRule.openMenu(item: String) {
    onNodeWithContentDescription("Menu").performClick()
    waitForText(item)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
class UserProfileTest {
    /**
     * This rule runs only through the chain below, not on its own.
     */
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * RuleChain makes StubServerRule the outer rule, so the server is up before the activity
     * launches and stays up until the activity is torn down.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServerRule()).around(rule)

    /**
     * Every friendship action the menu can show. pick removes the chosen one from this list and
     * asserts that the rest are absent.
     */
    private val friendItems = listOf("Send friend request", "Cancel friend request", "Accept friend request", "Unfriend")

    /**
     * Blocks the test thread on the API in Koin, so the asserts see what the server reports after
     * each action.
     */
    private fun status(userId: String) = runBlocking { GlobalContext.get().get<FriendsApi>().friendStatus(userId) }

    // Opens another user's menu, taps [item], its only friendship item, and waits for [toast].
    private fun pick(item: String, toast: String) {
        rule.openMenu(item)
        (friendItems - item + "View gallery").forEach { rule.onNodeWithText(it).assertDoesNotExist() }
        rule.onNodeWithText(item).performClick()
        // Waiting for the toast means the server call has finished before the caller reads status.
        rule.waitForToast(toast)
    }

    @Test
    fun sendAndCancelFriendRequest() {
        rule.signIn()
        rule.openFromSearch("Users", "Stargazer Oscar")
        rule.waitForText("Makes worlds.")
        // Sending sets outgoingRequest, so the next menu must offer only the cancel item.
        pick("Send friend request", "Friend request sent")
        assertTrue(status("usr_oscar").outgoingRequest)
        pick("Cancel friend request", "Friend request cancelled")
        assertFalse(status("usr_oscar").outgoingRequest)
        // Tapping the link must start an activity with that link as its data. Robolectric records
        // the intent, and shadowOf reads it back.
        rule.onNodeWithText("http://example.com/oscar").performClick()
        assertEquals("http://example.com/oscar", shadowOf(rule.activity.application).nextStartedActivity.dataString)
    }

    @Test
    fun menuItemsFollowFriendship() {
        // The own profile has the gallery and no friendship items.
        rule.openOwnProfile()
        rule.openMenu("View gallery")
        friendItems.forEach { rule.onNodeWithText(it).assertDoesNotExist() }
        rule.onNodeWithContentDescription("Close sheet").performClick()
        // Waits until no gallery text is left, so the Back tap reaches the profile and not the
        // closing sheet.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("View gallery").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithContentDescription("Back").performClick()

        rule.openFromSearch("Users", "Mallory")
        rule.waitForText("Wants to be friends.")
        // This user already has a pending request, so accepting is the only friendship item.
        pick("Accept friend request", "Friend request accepted")
        assertTrue(status("usr_mallory").isFriend)
        pick("Unfriend", "Friend removed")
        assertFalse(status("usr_mallory").isFriend)
        // After unfriending, the menu must offer sending a request again.
        rule.openMenu("Send friend request")
    }
}
