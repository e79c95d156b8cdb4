package io.github.dorrario.vrcm.presentation.screens.gallery

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import io.github.dorrario.vrcm.MainActivity
import io.github.dorrario.vrcm.StubServerRule
import io.github.dorrario.vrcm.network.api.files.data.FileTagType
import io.github.dorrario.vrcm.presentation.screens.user.openMenu
import io.github.dorrario.vrcm.presentation.screens.user.openOwnProfile
import io.github.dorrario.vrcm.service.AuthService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
class GalleryTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServerRule()).around(rule)

    private fun centrePixel(heightFraction: Float = 0.5f): Int = with(rule.activity.window) {
        val bitmap = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(this, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        bitmap.getPixel(bitmap.width / 2, (bitmap.height * heightFraction).toInt())
    }

    @Test
    fun galleryListsEachTagAndOpensPreview() {
        rule.openOwnProfile()
        rule.openMenu("View gallery")
        rule.onNodeWithText("View gallery").performClick()
        mapOf(
            "Icon" to listOf("Green icon", "Pink icon"), "Emoji" to listOf("Smile"), "Sticker" to listOf("Cat"),
            "Print" to listOf("Group photo"), "Gallery" to listOf("Beach", "Sunset"),
        ).forEach { (tab, files) ->
            rule.onNode(hasText(tab) and hasClickAction()).performClick()
            files.forEach { rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription(it).fetchSemanticsNodes().isNotEmpty() } }
        }
        // The preview shows Beach's image (solid #3366cc) mid-screen.
        rule.onNodeWithContentDescription("Beach").performClick()
        rule.waitUntil(15_000) { centrePixel() == 0xFF3366CC.toInt() }
        // Zoomed in by a pinch to fill the screen, a one-finger drag down pans the image: its top edge
        // comes into view below the screen's top.
        rule.onRoot().performTouchInput {
            pinch(center - Offset(40f, 0f), center - Offset(200f, 0f), center + Offset(40f, 0f), center + Offset(200f, 0f))
        }
        rule.waitForIdle()
        assertEquals(0xFF3366CC.toInt(), centrePixel(0.05f))
        rule.onRoot().performTouchInput { swipe(center - Offset(0f, 450f), center + Offset(0f, 450f), 300) }
        rule.waitForIdle()
        assertEquals(0xFF3366CC.toInt(), centrePixel())
        assertNotEquals(0xFF3366CC.toInt(), centrePixel(0.05f))
    }

    @Test
    fun refreshingOneTagKeepsTheOtherLists() = runBlocking {
        val auth = GlobalContext.get().get<AuthService>()
        auth.login("alice", "alice-pass")
        val model = GlobalContext.get().get<GalleryScreenModel>()
        GalleryFiles.clear()
        model.refresh(FileTagType.Gallery)
        model.refresh(FileTagType.Icon)
        val before = model.fileListFlowByTag.value
        model.refresh(FileTagType.Emoji)
        auth.logout()
        model.refresh(FileTagType.Sticker) // fails: signed out
        val after = model.fileListFlowByTag.value
        assertEquals(listOf(2, 2, 1, 0, null), FileTagType.entries.map { after[it]?.size })
        before.keys.forEach { assertSame(before[it], after[it]) }
        assertFalse(model.isRefreshingByTag(FileTagType.Sticker))
    }
}
