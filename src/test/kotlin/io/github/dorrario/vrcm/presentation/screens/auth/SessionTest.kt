/*
 * Restarts MainActivity through ActivityScenario to check three things. A saved session skips the
 * sign-in card. After logout, a saved account can sign in again from the Accounts sheet. Clearing
 * an account removes it from the sheet and from storage.
 */
package io.github.dorrario.vrcm.presentation.screens.auth

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import io.github.dorrario.vrcm.MainActivity
import io.github.dorrario.vrcm.StubServerRule
import io.github.dorrario.vrcm.service.AuthService
import io.github.dorrario.vrcm.signIn
import io.github.dorrario.vrcm.waitForText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
class SessionTest {
    /**
     * An empty rule, since each step launches its own activity so the app can be restarted.
     */
    private val composeRule = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServerRule()).around(composeRule)

    private fun openAccountsAfterSignOut() {
        // logout keeps saved accounts, so the relaunched sign-in card can list alice under
        // Accounts.
        KoinPlatform.getKoin().get<AuthService>().logout()
        ActivityScenario.launch(MainActivity::class.java)
        composeRule.waitForText("Username")
        composeRule.onNodeWithContentDescription("Accounts").performClick()
        composeRule.waitForText("alice")
    }

    @Test
    fun savedSessionAndAccounts() {
        // use closes the activity after sign-in, so the next launch starts from saved state.
        ActivityScenario.launch(MainActivity::class.java).use { composeRule.signIn() }
        // A restart with the saved session goes home without the login card.
        ActivityScenario.launch(MainActivity::class.java).use {
            composeRule.waitForText("Alice")
            composeRule.onNodeWithText("Username").assertDoesNotExist()
        }
        openAccountsAfterSignOut()
        // Tapping the saved account signs in with its stored credentials and goes home.
        composeRule.onNodeWithText("alice").performClick()
        composeRule.waitForText("Alice")
        openAccountsAfterSignOut()
        composeRule.onNodeWithContentDescription("ClearIcon").performClick()
        composeRule.onNodeWithText("alice").assertDoesNotExist()
        // Checks storage too, not just the sheet.
        assertTrue(KoinPlatform.getKoin().get<AuthService>().getAccounts().isEmpty())
    }
}
