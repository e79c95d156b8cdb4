/*
 * Shows the localized remove label as text; as a RowScope extension, it can only be called inside
 * a row.
 */
package io.github.dorrario.vrcm.presentation.screens.world.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import io.github.dorrario.vrcm.presentation.settings.locale.LocaleStrings

@Composable
internal fun RowScope.RemoveLabel(strings: LocaleStrings) {
    Text(text = strings.remove)
}
