/*
 * Drives the sign-in card through the UI against the server StubServerRule starts. One test signs
 * in with a password that fails once and then reaches home. The other enters a second-factor code
 * that is first too short, then wrong, then accepted.
 */
package io.github.dorrario.vrcm.presentation.screens.auth

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import io.github.dorrario.vrcm.MainActivity
import io.github.dorrario.vrcm.StubServerRule
import io.github.dorrario.vrcm.signIn
import io.github.dorrario.vrcm.waitForText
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
class AuthTest {
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServerRule()).around(composeRule)

    /**
     * Text and click action together pick the button rather than any other node with the same
     * text.
     */
    private val loginButton = hasText("Sign in") and hasClickAction()
    private val verifyButton = hasText("Verify") and hasClickAction()

    @Test
    fun passwordSignIn() {
        composeRule.waitForText("Username")
        composeRule.onNodeWithText("Username").performTextInput("alice")
        // Sign in stays disabled until both fields have text.
        composeRule.onNode(loginButton).assertIsNotEnabled()
        composeRule.onNodeWithText("Password").performTextInput("wrong")
        composeRule.onNode(loginButton).assertIsEnabled().performClick()
        composeRule.waitForText("Invalid Username/Email or Password")
        // performTextInput appends, so the wrong password must be cleared before typing the right
        // one.
        composeRule.onNodeWithText("Password").performTextClearance()
        composeRule.onNodeWithText("Password").performTextInput("alice-pass")
        composeRule.onNode(loginButton).performClick()
        // The home screen shows the display name Alice once signed in.
        composeRule.waitForText("Alice")
    }

    @Test
    fun secondFactorSignIn() {
        composeRule.waitForText("Username")
        composeRule.onNodeWithText("Username").performTextInput("bob")
        composeRule.onNodeWithText("Password").performTextInput("bob-pass")
        composeRule.onNode(loginButton).performClick()
        // bob's login asks for a second factor, so the code field appears.
        composeRule.waitForText("Verification code")
        val code = composeRule.onNodeWithTag("CodeTextField")
        code.performTextInput("12345")
        composeRule.onNode(verifyButton).assertIsNotEnabled()
        // Five digits keep Verify disabled; this appended 5 makes the six-digit 123455, which the
        // server rejects.
        code.performTextInput("5")
        composeRule.onNode(verifyButton).performClick()
        composeRule.waitForText("Invalid code")
        code.performTextClearance()
        code.performTextInput("123456")
        composeRule.onNode(verifyButton).performClick()
        // Bob, the display name, appears only after the accepted code.
        composeRule.waitForText("Bob")
    }
}
