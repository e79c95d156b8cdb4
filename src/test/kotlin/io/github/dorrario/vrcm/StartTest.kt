/*
 * Checks that a fresh start against the server StubServerRule runs shows the sign-in card with its
 * username and password fields.
 */
package io.github.dorrario.vrcm

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
class StartTest {
    private val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * The server rule is outer, so the API URL is set before the activity starts and the server
     * outlives it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServerRule()).around(composeRule)

    @Test
    fun startShowsSignInCard() {
        composeRule.waitForText("Username")
        composeRule.onNodeWithText("Password").assertExists()
    }
}
