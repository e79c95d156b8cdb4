package io.github.dorrario.vrcm.presentation.screens.home.sheet

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.WindowCompat
import androidx.test.core.app.ActivityScenario
import io.github.dorrario.vrcm.MainActivity
import io.github.dorrario.vrcm.StubServerRule
import io.github.dorrario.vrcm.signIn
import io.github.dorrario.vrcm.waitForText
import org.junit.Assert.assertTrue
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
class SettingsSheetTest {
    // No activity of its own: each test starts MainActivity twice.
    private val composeRule = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServerRule()).around(composeRule)

    private fun option(text: String) = composeRule.onNode(hasText(text) and isSelectable())

    private fun launch(block: (ActivityScenario<MainActivity>) -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use(block)

    @Test
    fun settingsApplyAtOnceAndAreKept() = with(composeRule) {
        launch { scenario ->
            signIn()
            onNodeWithContentDescription("settings").performClick()
            option("Dark").performClick()
            option("Green").performClick()
            option("繁體中文").performClick()
            waitForText("主題模式")
            // Dark mode: light status bar icons.
            scenario.onActivity {
                assertTrue(!WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars)
            }
        }
        launch {
            waitForText("Alice")
            onNodeWithContentDescription("settings").performClick()
            waitForText("主題模式")
            option("深色主題").assertIsSelected()
            option("Green").assertIsSelected()
        }
    }

    @Test
    fun signOutDropsTheSession() = with(composeRule) {
        launch { scenario ->
            signIn()
            onNodeWithContentDescription("settings").performClick()
            onNodeWithText("Sign out").performClick()
            waitForText("Username")
            // Back leaves the app instead of returning home.
            scenario.onActivity {
                it.onBackPressedDispatcher.onBackPressed()
                assertTrue(it.isFinishing)
            }
        }
        launch { waitForText("Username") }
    }
}
