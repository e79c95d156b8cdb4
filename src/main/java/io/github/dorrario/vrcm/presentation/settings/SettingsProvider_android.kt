/*
 * Android implementation that matches status bar icon contrast to the theme: it requests the light
 * status bar appearance only when isDark is false, and reapplies this each time isDark changes.
 */
package io.github.dorrario.vrcm.presentation.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import io.github.dorrario.vrcm.presentation.extensions.findActivity

@Composable
actual fun ChangeStatusBarDarkTheme(isDark: Boolean) =
    LocalView.current.run {
        LaunchedEffect(isDark) {
            // A view inside a dialog has the dialog's own window, so that window is used instead
            // of the activity's.
            val window = if (parent is DialogWindowProvider) {
                (parent as DialogWindowProvider).window
            } else {
                context.findActivity()?.window
            }

            window?.let {
                val windowInsetsController =
                    WindowCompat.getInsetsController(it, it.decorView)
                windowInsetsController.isAppearanceLightStatusBars = !isDark
            }
        }
    }
