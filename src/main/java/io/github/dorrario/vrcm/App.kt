/*
 * Builds the app's root composable. It loads the saved settings from Koin into a state that the
 * whole tree shares, and it applies the status-bar darkness and color scheme from that state. It
 * wraps the screen navigator in a shared-transition layout and a toast box. One nullable dialog
 * state is shared as well: setting it shows that dialog with a fade, and either back or the
 * dialog's own dismiss callback sets it to null again.
 */
package io.github.dorrario.vrcm

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import cafe.adriel.voyager.navigator.Navigator
import io.github.dorrario.vrcm.presentation.compoments.LocalSharedSuffixKey
import io.github.dorrario.vrcm.presentation.compoments.LocalSharedTransitionDialogScope
import io.github.dorrario.vrcm.presentation.compoments.LocationDialogContent
import io.github.dorrario.vrcm.presentation.compoments.SharedDialog
import io.github.dorrario.vrcm.presentation.compoments.SnackBarToastBox
import io.github.dorrario.vrcm.presentation.screens.auth.AuthAnimeScreen
import io.github.dorrario.vrcm.presentation.settings.ChangeStatusBarDarkTheme
import io.github.dorrario.vrcm.presentation.settings.SettingsModel
import io.github.dorrario.vrcm.presentation.settings.localSettingsState
import org.koin.compose.koinInject

/**
 * The root: the saved theme, the toast box, the screens starting at sign-in, and above them
 * the host of the current [SharedDialog].
 */
@Composable
fun App() {
    // platformModule registers SettingsModel as a singleton, so this is the same instance every
    // other consumer gets.
    val settingsModel = koinInject<SettingsModel>()
    // The settings are read only when this state is first remembered. Later changes arrive only by
    // writing this state, which descendants reach through localSettingsState.
    val settingsState = remember { mutableStateOf(settingsModel.getSettingsVo()) }
    // Null means no dialog is shown. Any composable that reads LocationDialogContent can set a
    // dialog here.
    val dialogState = remember { mutableStateOf<SharedDialog?>(null) }
    CompositionLocalProvider(
        localSettingsState provides settingsState,
        LocalSharedSuffixKey provides "",
        LocationDialogContent provides dialogState,
    ) {
        val settings = settingsState.value
        // A null isDarkTheme follows the system dark-theme setting.
        ChangeStatusBarDarkTheme(settings.isDarkTheme ?: isSystemInDarkTheme())
        MaterialTheme(colorScheme = settings.themeColor.asAnimateColorScheme()) {
            SharedTransitionLayout {
                // Here this is the SharedTransitionScope, passed down so dialogs and screens can
                // animate shared elements between them.
                CompositionLocalProvider(LocalSharedTransitionDialogScope provides this) {
                    SnackBarToastBox(toastContent = { Text(it.visuals.message) }) {
                        Navigator(AuthAnimeScreen(true))
                        // Back closes an open dialog before it reaches the screens.
                        BackHandler(dialogState.value != null) { dialogState.value = null }
                        // A new dialog fades in while the old one fades out. Its dismiss callback
                        // clears the state, just as back does.
                        AnimatedContent(
                            targetState = dialogState.value,
                            transitionSpec = { fadeIn() togetherWith fadeOut() },
                            label = "SharedDialogHost"
                        ) { dialog ->
                            dialog?.Content(this) { dialogState.value = null }
                        }
                    }
                }
            }
        }
    }
}
