@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.github.dorrario.vrcm

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import cafe.adriel.voyager.core.model.ScreenModelStore
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin

/**
 * Starts the stand-in API server (stubs/) with stubs/data.json for one test, points the app's
 * vrcm.api.url at it, and afterwards stops it and the app's Koin.
 */
class StubServerRule : ExternalResource() {
    private lateinit var process: Process
    lateinit var baseUrl: String
        private set

    override fun before() {
        process = ProcessBuilder("python3", "stubs/api_server.py", "stubs/data.json").start()
        val line = process.inputStream.bufferedReader().readLine()
            ?: error("stand-in did not start: " + process.errorStream.bufferedReader().readText())
        baseUrl = line.substringAfter("listening on ").trim()
        System.setProperty("vrcm.api.url", baseUrl)
    }

    override fun after() {
        process.destroy()
        process.waitFor()
        // Voyager keeps screen models JVM-wide; the next test's Koin must not meet this test's.
        ScreenModelStore.screenModels.values.forEach { it.onDispose() }
        ScreenModelStore.dependencies.values.forEach { (dependency, dispose) -> dispose(dependency) }
        ScreenModelStore.screenModels.clear()
        ScreenModelStore.dependencies.clear()
        stopKoin()
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/**
 * Waits for the toast [text] and then for it to go, so it covers nothing the test taps next.
 */
fun ComposeTestRule.waitForToast(text: String) {
    waitForText(text)
    waitUntil(15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
}

/**
 * Signs in through the login card and waits for the home screen's top bar.
 */
fun ComposeTestRule.signIn(username: String = "alice", password: String = "alice-pass", displayName: String = "Alice") {
    waitForText("Username")
    onNodeWithText("Username").performTextInput(username)
    onNodeWithText("Password").performTextInput(password)
    onNode(hasText("Sign in") and hasClickAction()).performClick()
    waitForText(displayName)
}

/**
 * From the home screen, searches [name] on the search page's [tab] and opens the result.
 */
fun ComposeTestRule.openFromSearch(tab: String, name: String) {
    onNodeWithContentDescription("Search").performClick()
    onNodeWithText(tab).performClick()
    onNode(hasSetTextAction()).performTextInput(name)
    val result = hasText(name) and !hasSetTextAction()
    // The list of the search before this one may hold the name too: wait for this one's answer.
    val loading = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
    waitUntil(15_000) { onAllNodes(loading).fetchSemanticsNodes().isEmpty() && onAllNodes(result).fetchSemanticsNodes().isNotEmpty() }
    onNode(result).performClick()
}
