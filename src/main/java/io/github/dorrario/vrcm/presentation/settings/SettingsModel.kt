/*
 * Converts between the presentation-level SettingsVo and the stored SettingsData that settingsDao
 * reads and writes. Saving flattens the theme color to its name and the language to its tag
 * string. Loading maps those strings back, resolving the color name against the injected
 * themeColors list and the tag through LanguageTag.
 */
package io.github.dorrario.vrcm.presentation.settings

import io.github.dorrario.vrcm.presentation.settings.data.SettingsVo
import io.github.dorrario.vrcm.presentation.settings.locale.LanguageTag
import io.github.dorrario.vrcm.presentation.settings.theme.ThemeColor
import io.github.dorrario.vrcm.storage.SettingsDao
import io.github.dorrario.vrcm.storage.data.SettingsData

class SettingsModel(
    private val settingsDao: SettingsDao,
    private val themeColors: List<ThemeColor>
) {

    fun saveSettings(settingsVo: SettingsVo) {
        settingsDao.setSettings(
            SettingsData(
                isDarkTheme = settingsVo.isDarkTheme,
                themeColor = settingsVo.themeColor.name,
                languageTag = settingsVo.languageTag.tag,
            )
        )
    }

    fun getSettingsVo(): SettingsVo {
        val settingsData = settingsDao.getSettings()
        // When no tag is stored, LanguageTag.default is used; LanguageTag.fromTag decides what an
        // unrecognised tag yields.
        val languageTag = settingsData.languageTag?.let { LanguageTag.fromTag(it) } ?: LanguageTag.default
        // A stored name that matches no entry in themeColors, or no stored name, falls back to
        // ThemeColor.Default.
        val themeColor = settingsData.themeColor?.let{ themeColorName -> themeColors.find { it.name == themeColorName} } ?: ThemeColor.Default
        return SettingsVo(settingsData.isDarkTheme, languageTag, themeColor)
    }
}
