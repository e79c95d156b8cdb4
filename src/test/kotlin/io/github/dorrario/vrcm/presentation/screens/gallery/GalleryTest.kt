package io.github.dorrario.vrcm.presentation.screens.gallery

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.github.dorrario.vrcm.MainActivity
import io.github.dorrario.vrcm.StubServerRule
import io.github.dorrario.vrcm.network.api.files.data.FileTagType
import io.github.dorrario.vrcm.presentation.screens.user.openMenu
import io.github.dorrario.vrcm.presentation.screens.user.openOwnProfile
import io.github.dorrario.vrcm.service.AuthService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    private fun centrePixel(): Int = with(rule.activity.window) {
        val bitmap = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(this, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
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
