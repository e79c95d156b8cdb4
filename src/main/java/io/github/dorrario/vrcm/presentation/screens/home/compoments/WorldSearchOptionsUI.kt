package io.github.dorrario.vrcm.presentation.screens.home.compoments

import androidx.compose.runtime.Composable
import io.github.dorrario.vrcm.presentation.screens.home.pager.WorldSearchOptions

@Composable
fun WorldSearchOptionsUI(options: WorldSearchOptions, onOptionsChange: (WorldSearchOptions) -> Unit) {
    // issue 8
}
