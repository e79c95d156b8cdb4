/*
 * Holds the settings as the presentation layer sees them; getSettingsVo passes isDarkTheme, which
 * may be null, through unchanged.
 */
package io.github.dorrario.vrcm.presentation.settings.data

import io.github.dorrario.vrcm.presentation.settings.locale.LanguageTag
import io.github.dorrario.vrcm.presentation.settings.theme.ThemeColor

data class SettingsVo(
    val isDarkTheme: Boolean?,
    val languageTag: LanguageTag,
    val themeColor: ThemeColor
)
