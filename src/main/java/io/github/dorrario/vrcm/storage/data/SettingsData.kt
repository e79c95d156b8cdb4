package io.github.dorrario.vrcm.storage.data

/**
 * A null field was never set, or was cleared.
 */
data class SettingsData(
    val isDarkTheme: Boolean?,
    val themeColor: String?,
    val languageTag: String?,
)
