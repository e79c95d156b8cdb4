package io.github.dorrario.vrcm.presentation.screens.home.sheet

import androidx.compose.runtime.Composable

/**
 * Theme mode, theme colour, language and sign-out.
 */
@Composable
fun SettingsBottomSheet(visible: Boolean, onDismissRequest: () -> Unit) {
    // issue 6
}
