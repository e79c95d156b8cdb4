/*
 * Checks that SettingsModel turns a stored theme colour and language tag it does not recognise
 * into the defaults. The test writes the bad values straight through SettingsDao and reads the
 * view object back from the model in Koin. stopKoin after each test clears the global context.
 */
package io.github.dorrario.vrcm.presentation.settings

import io.github.dorrario.vrcm.presentation.settings.locale.LanguageTag
import io.github.dorrario.vrcm.presentation.settings.theme.ThemeColor
import io.github.dorrario.vrcm.storage.SettingsDao
import io.github.dorrario.vrcm.storage.data.SettingsData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsModelTest {
    @After
    fun stop() = stopKoin()

    @Test
    fun unknownColourOrLanguageFallsBackToDefault() {
        val koin = KoinPlatform.getKoin()
        SettingsDao(koin.get()).setSettings(SettingsData(true, "NoSuchColour", "xx-Nope"))
        val vo = koin.get<SettingsModel>().getSettingsVo()
        // assertSame requires the very instance ThemeColor.Default, not just an equal value.
        assertSame(ThemeColor.Default, vo.themeColor)
        assertEquals(LanguageTag.default, vo.languageTag)
    }
}
