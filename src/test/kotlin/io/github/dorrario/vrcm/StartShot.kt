/*
 * Launches MainActivity against the API address in VRCM_API_URL, waits for the sign-in card,
 * writes a PNG of the window to target/start.png and prints each text on the screen.
 */
package io.github.dorrario.vrcm

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not part of the test suite: tools/start.sh runs it to start the app against the stand-in it
 * started (VRCM_API_URL), save target/start.png and print the texts on the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
class StartShot {
    /**
     * Runs at construction, before the rule launches the activity, and fails if the variable is
     * unset.
     */
    init {
        System.setProperty("vrcm.api.url", System.getenv("VRCM_API_URL") ?: error("run tools/start.sh"))
    }

    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        composeRule.waitForText("Username")
        val window = composeRule.activity.window
        val view = window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The empty callback ignores the result; idling the main looper next lets the posted copy
        // finish before the bitmap is written.
        PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Unmerged, non-root nodes give each text on its own; a node can carry several, hence
        // flatMap.
        composeRule.onAllNodes(isRoot().not(), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
            .forEach { println("screen text: $it") }
        println("screenshot: target/start.png")
        // No StubServerRule runs here to stop Koin, so the test does it.
        stopKoin()
    }
}
