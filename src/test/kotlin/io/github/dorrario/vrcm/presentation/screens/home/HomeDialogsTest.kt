package io.github.dorrario.vrcm.presentation.screens.home

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import io.github.dorrario.vrcm.MainActivity
import io.github.dorrario.vrcm.StubServerRule
import io.github.dorrario.vrcm.signIn
import io.github.dorrario.vrcm.waitForText
import java.net.URL
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** What the stand-in answers alice for [path]. */
private fun stubGet(path: String): String {
    val base = System.getProperty("vrcm.api.url")
    val login = URL(base + "auth/user").openConnection()
    login.setRequestProperty("Authorization", "Basic YWxpY2U6YWxpY2UtcGFzcw==") // alice:alice-pass
    val connection = URL(base + path).openConnection()
    connection.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie").substringBefore(";"))
    return connection.getInputStream().reader().readText()
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
class HomeDialogsTest {
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServerRule()).around(composeRule)

    @Test
    fun homeShowsUserPagesAndOwnProfile() = with(composeRule) {
        signIn()
        onNodeWithText("Testing things").assertExists()
        onNodeWithContentDescription("settings").assertExists()
        waitForText("Sunny Garden")
        onNodeWithContentDescription("Favorite").performClick()
        waitForText("Close Friends")
        onNodeWithContentDescription("Search").performClick()
        waitUntil(15_000) { onAllNodesWithText("Close Friends").fetchSemanticsNodes().isEmpty() }
        onNodeWithContentDescription("Location").performClick()
        waitForText("Sunny Garden")
        onNodeWithContentDescription("Current User Icon").performClick()
        waitForText("Main test user.")
    }

    @Test
    fun statusDialogUpdatesStatus() = with(composeRule) {
        signIn()
        onNodeWithContentDescription("User Status").performClick()
        waitForText("Edit status")
        onNode(hasText("busy") and isSelectable()).performClick()
        onNode(hasSetTextAction() and hasText("Testing things")).performTextReplacement("Gone fishing")
        onNodeWithText("Update status").performClick()
        waitUntil(15_000) { onAllNodesWithText("Edit status").fetchSemanticsNodes().isEmpty() }
        onNodeWithText("Gone fishing").assertExists()
        val user = stubGet("users/usr_alice")
        assertTrue("\"status\": \"busy\"" in user && "\"statusDescription\": \"Gone fishing\"" in user)
    }

    @Test
    fun friendRequestIsAccepted() = with(composeRule) {
        signIn()
        onNodeWithContentDescription("info").performClick()
        waitForText("Mallory wants to be your friend")
        onNodeWithText("Accept friend request").performClick()
        waitForText("No new messages")
        assertTrue("\"isFriend\": true" in stubGet("user/usr_mallory/friendStatus"))
    }
}
