package io.github.dorrario.vrcm.presentation.screens.home.pager

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import io.github.dorrario.vrcm.MainActivity
import io.github.dorrario.vrcm.StubServerRule
import io.github.dorrario.vrcm.presentation.compoments.SearchTabType
import io.github.dorrario.vrcm.signIn
import io.github.dorrario.vrcm.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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
class HomePagesTest {
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServerRule()).around(composeRule)

    private fun gone(text: String) = composeRule.waitUntil(15_000) {
        composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    /** The texts' tops, which must go down the screen in this order. */
    private fun assertInOrder(vararg texts: String) {
        texts.forEach { composeRule.waitForText(it) }
        val tops = texts.map { composeRule.onNodeWithText(it).getUnclippedBoundsInRoot().top }
        assertEquals(tops.sorted(), tops)
    }

    private fun searchField() = composeRule.onNode(hasSetTextAction())

    @Test
    @Config(qualifiers = "w400dp-h1600dp-xhdpi")
    fun locationsPageGroupsFriendsByPlace() {
        composeRule.signIn()
        assertInOrder(
            "Sunny Garden", "Erin", "Night Market", "StarFrank", "In a private world", "StarGrace",
            "Traveling", "Heidi", "Active on the website", "Ivan",
        )
        assertEquals(
            composeRule.onNodeWithText("Dave").getUnclippedBoundsInRoot().top,
            composeRule.onNodeWithText("Erin").getUnclippedBoundsInRoot().top,
        )
        composeRule.onNodeWithText("Judy").assertDoesNotExist()
        composeRule.onNodeWithText("Dave").performClick()
        gone("Sunny Garden")
    }

    @Test
    fun favoritesPageShowsGroupsTotalsAndFilter() {
        composeRule.signIn()
        composeRule.onNodeWithContentDescription("Favorite").performClick()
        composeRule.waitForText("3 results")
        listOf("All friends", "Close Friends", "Others", "Dave", "Erin", "StarFrank").forEach { composeRule.waitForText(it) }
        composeRule.onNodeWithText("Others").performClick()
        composeRule.waitForText("1 results")
        gone("Dave")
        composeRule.onNodeWithText("StarFrank").assertExists()
        composeRule.onNodeWithText("Close Friends").performClick()
        composeRule.waitForText("2 results")
        searchField().performTextInput("er")
        composeRule.waitForText("1 results")
        gone("Dave")
        composeRule.onNodeWithText("Erin").assertExists()

        searchField().performTextClearance()
        composeRule.onNodeWithText("Worlds").performClick()
        assertInOrder("Sunny Garden", "Sky Island", "Pixel Arcade")
        composeRule.onNodeWithText("Later").performClick()
        composeRule.waitForText("1 results")
        gone("Sunny Garden")
        composeRule.onNodeWithText("Pixel Arcade").assertExists()
    }

    @Test
    fun searchPageFindsUsersAndWorldsWithOptions() {
        composeRule.signIn()
        composeRule.onNodeWithContentDescription("Search").performClick()
        searchField().performTextInput("star")
        assertInOrder("StarFrank", "Stargazer Oscar", "StarGrace", "Peggy Star")
        gone("Dave")

        composeRule.onNodeWithText("Worlds").performClick()
        searchField().performTextClearance()
        composeRule.waitForText("Night Market")
        composeRule.onNodeWithText("Advanced search options").performClick()
        composeRule.onNodeWithText("Featured worlds only").performClick()
        gone("Night Market")
        composeRule.onNodeWithText("Popularity").performClick()
        composeRule.onNodeWithText("Heat").performClick()
        composeRule.waitUntil(15_000) {
            composeRule.onNodeWithText("Sky Island").getUnclippedBoundsInRoot().top <
                composeRule.onNodeWithText("Sunny Garden").getUnclippedBoundsInRoot().top
        }
        assertInOrder("Sky Island", "Sunny Garden", "Garden Maze")
    }

    @Test
    fun nextSearchPageIsAppended() {
        composeRule.signIn()
        val model = GlobalContext.get().get<SearchListPagerModel>()
        runBlocking {
            model.setSearchType(SearchTabType.WORLD)
            model.updateWorldSearchOptions(WorldSearchOptions(count = 3))
            assertEquals(listOf("wrld_a", "wrld_f", "wrld_b"), model.worldSearchList.value.map { it.id })
            model.loadMore()
        }
        assertEquals(
            listOf("wrld_a", "wrld_f", "wrld_b", "wrld_d", "wrld_g", "wrld_c"),
            model.worldSearchList.value.map { it.id },
        )
    }
}
