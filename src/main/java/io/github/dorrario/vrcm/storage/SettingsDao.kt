/*
 * Reads and writes the three user settings, each under its own key in Settings, mapping an absent
 * key to a null field and a null field back to an absent key.
 */
package io.github.dorrario.vrcm.storage

import com.russhwolf.settings.Settings
import io.github.dorrario.vrcm.storage.data.SettingsData

class SettingsDao(private val settings: Settings) {

    /**
     * A fresh install reads back with all three fields null.
     */
    fun getSettings(): SettingsData = SettingsData(
        isDarkTheme = settings.getBooleanOrNull(DARK_THEME),
        themeColor = settings.getStringOrNull(THEME_COLOR),
        languageTag = settings.getStringOrNull(LANGUAGE_TAG),
    )

    fun setSettings(settingsData: SettingsData) {
        // A null value removes the key, so reading it back gives null again.
        settingsData.isDarkTheme?.let { settings.putBoolean(DARK_THEME, it) } ?: settings.remove(DARK_THEME)
        settingsData.themeColor?.let { settings.putString(THEME_COLOR, it) } ?: settings.remove(THEME_COLOR)
        settingsData.languageTag?.let { settings.putString(LANGUAGE_TAG, it) } ?: settings.remove(LANGUAGE_TAG)
    }

    /**
     * The vrcm.settings prefix keeps these keys apart from the vrcm.accounts and vrcm.cookies keys
     * used elsewhere.
     */
    private companion object {
        const val DARK_THEME = "vrcm.settings.darkTheme"
        const val THEME_COLOR = "vrcm.settings.themeColor"
        const val LANGUAGE_TAG = "vrcm.settings.languageTag"
    }
}
