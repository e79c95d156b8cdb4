package io.github.dorrario.vrcm.presentation.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import io.github.dorrario.vrcm.presentation.settings.data.SettingsVo

/**
 * The settings in force, provided by App(); writing a new value applies it at once.
 */
val localSettingsState: ProvidableCompositionLocal<MutableState<SettingsVo>> =
    compositionLocalOf { error("No settings provided") }
