package presentation.compoments

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

/**
 * The profile's top bar: back and menu buttons, kept at the top while the page scrolls by
 * [offset]; its background shows as [ratio] falls to 0.
 */
@Composable
fun TopMenuBar(
    topBarHeight: Dp,
    sysTopPadding: Dp,
    offset: Dp,
    ratio: Float,
    onReturn: () -> Unit,
    onMenu: () -> Unit,
) {
    // issue 10
}
