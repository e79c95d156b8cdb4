package io.github.dorrario.vrcm.presentation.settings

import androidx.compose.runtime.Composable

/**
 * Makes the status bar icons light on a dark theme and dark on a light one.
 */
@Composable
expect fun ChangeStatusBarDarkTheme(isDark: Boolean)
