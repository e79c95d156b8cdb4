/*
 * Draws the settings sheet: radio rows for theme mode, theme colour and language, and a sign-out
 * button. The current settings are read from the localSettingsState composition local. Every
 * choice copies them with one field changed, writes the copy back to that state and saves it
 * through SettingsModel, so the change shows at once and persists. SectionTitle and SettingsOption
 * are the sheet's two row styles.
 */
package io.github.dorrario.vrcm.presentation.screens.home.sheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.github.dorrario.vrcm.core.shared.SharedFlowCentre
import io.github.dorrario.vrcm.presentation.compoments.ABottomSheet
import io.github.dorrario.vrcm.presentation.settings.SettingsModel
import io.github.dorrario.vrcm.presentation.settings.data.SettingsVo
import io.github.dorrario.vrcm.presentation.settings.locale.LanguageTag
import io.github.dorrario.vrcm.presentation.settings.locale.strings
import io.github.dorrario.vrcm.presentation.settings.localSettingsState
import io.github.dorrario.vrcm.presentation.settings.theme.ThemeColor
import io.github.dorrario.vrcm.service.AuthService
import org.koin.compose.koinInject

/**
 * Theme mode, theme colour, language and sign-out.
 */
@Composable
fun SettingsBottomSheet(visible: Boolean, onDismissRequest: () -> Unit) {
    // Dependencies are resolved inside the sheet's content, so they are only looked up while the
    // sheet content is composed.
    ABottomSheet(visible, onDismissRequest = onDismissRequest) {
        val settingsModel = koinInject<SettingsModel>()
        val themeColors = koinInject<List<ThemeColor>>()
        val authService = koinInject<AuthService>()
        val settingsState = localSettingsState.current
        // This is a snapshot for this composition. Each copy starts from it, so a choice keeps the
        // other settings as they are.
        val settings = settingsState.value
        // Each choice applies at once and is saved.
        val apply: (SettingsVo) -> Unit = {
            settingsState.value = it
            settingsModel.saveSettings(it)
        }
        SectionTitle(strings.settingsThemeMode)
        // isDarkTheme is a nullable flag: null follows the system, false is light and true is
        // dark. Each row is selected when the stored value equals its key.
        listOf(null to strings.settingsThemeFollowSystem, false to strings.settingsThemeLight, true to strings.settingsThemeDark)
            .forEach { (isDark, text) ->
                SettingsOption(text, settings.isDarkTheme == isDark) { apply(settings.copy(isDarkTheme = isDark)) }
            }
        SectionTitle(strings.settingsThemeColor)
        // Selection compares names, not instances, so a stored colour with the same name as an
        // injected one still counts as selected.
        themeColors.forEach { themeColor ->
            SettingsOption(themeColor.name, settings.themeColor.name == themeColor.name, themeColor.colorScheme.primary) {
                apply(settings.copy(themeColor = themeColor))
            }
        }
        SectionTitle(strings.settingsLanguage)
        // Lists every LanguageTag entry in declaration order.
        LanguageTag.entries.forEach { language ->
            SettingsOption(language.displayName, settings.languageTag == language) { apply(settings.copy(languageTag = language)) }
        }
        // The button signs out through AuthService first, then signals on the shared logout flow
        // with tryEmit, which does not suspend.
        TextButton(
            onClick = {
                authService.logout()
                SharedFlowCentre.logout.tryEmit(Unit)
            },
            modifier = Modifier.fillMaxWidth().padding(16.dp)
        ) { Text(strings.settingsLogout, color = MaterialTheme.colorScheme.error) }
    }
}

/**
 * Section headings are styled in the primary colour, with extra top padding to separate the
 * groups.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 16.dp, top = 12.dp, bottom = 4.dp)
    )
}

/**
 * A selectable row; a [swatch] colour is shown as a dot before the text.
 */
@Composable
private fun SettingsOption(text: String, selected: Boolean, swatch: Color? = null, onClick: () -> Unit) {
    // selectable on the whole row with a null onClick on the RadioButton makes the row the only
    // touch target.
    Row(
        Modifier.fillMaxWidth().selectable(selected, onClick = onClick).padding(horizontal = 16.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = null)
        // Only the theme colour rows pass a swatch, so the other rows show just the radio and the
        // text.
        if (swatch != null) Box(Modifier.padding(start = 8.dp).size(16.dp).background(swatch, CircleShape))
        Text(text, Modifier.padding(start = 8.dp))
    }
}
